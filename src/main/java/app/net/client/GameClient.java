/*
 * Wraps a GameConnection for a chat-style session: connect or connectToHost stores the URL, user
 * name and listener and builds the connection, then login opens it on a background thread. Events
 * from the connection arrive through connectionCallback, which logs them, records or clears the
 * session id, and forwards them to the listener; user and message events are forwarded only when
 * they come from someone other than the server or this session. refresh, login and sendMessage
 * each hand their work to a new thread that reads the connection field once. disconnect clears
 * both connection and listener, so later callbacks and queued tasks do nothing.
 */
package app.net.client;

import android.util.Log;

import rest.client.Session;

import app.net.GameConnection;
import app.net.GameConnectionListener;
import app.net.model.Message2;
import app.net.model.RoomSnapshot;
import app.net.model.User;

public class GameClient {
  public static final String LOG_TAG = "b";
  public static final String SERVER_NAME = "GameServer";
  public static String getLogTag() {
    return LOG_TAG;
  }
  /**
   * Set by connect and cleared by disconnect; every callback checks it for null before use.
   */
  public ClientListener listener = null;
  public GameConnection connection = null;
  public String serverUrl = "";
  public String userName = "";
  /**
   * Holds the session id from onConnected, empty before connecting and after a disconnect;
   * isNotSelf compares names against it.
   */
  public String connectedUserName = "";
  // Skips events that come from the server itself or from this session
  private boolean isNotSelf(String userName) {
    // Comparison ignores case, so "gameserver" is skipped too; before onConnected only an empty
    // name matches connectedUserName, and a null name throws NullPointerException.
    return !userName.equalsIgnoreCase(SERVER_NAME) && !userName.equalsIgnoreCase(connectedUserName);
  }
  public void refresh() {
    runAsync(new Runnable() {
                 @Override
                 public void run() {
                   // Read once so a concurrent disconnect cannot null the field between the check
                   // and the call; with no connection the refresh is dropped.
                   GameConnection current = connection;
                   if (current != null) {
                     current.reset();
                   }
                 }
               }
    );
  }

  public void setUserName(String name) {
    userName = name;
  }

  public String getUserName() {
    return userName;
  }
  /**
   * These callbacks may run on a connection thread; listener is read once in each, as it can turn
   * null after disconnect.
   */
  public GameConnectionListener connectionCallback = new GameConnectionListener() {
          @Override
          public void onDisconnected(boolean status) {
            // Cleared first so the self filter stops matching the session that just ended.
            connectedUserName = "";
            Log.e(getLogTag(), "onDisconnected: " + status);
            ClientListener current = listener;
            if (current != null) {
              current.onDisconnected();
            }
          }


          @Override
          public void onError(String error) {
            Log.e(getLogTag(), "onError: " + error);
            ClientListener current = listener;
            if (current != null) {
              current.onError(error);
            }
          }

          @Override
          public void onUserAdded(User value) {
            Log.e(getLogTag(), "onUserAdded: " + value.name);
            ClientListener current = listener;
            if (current != null && isOtherUser(GameClient.this, value.name)) {
              Log.e(getLogTag(), "onUserAdded other user");
              current.onUserAdded(value);
            }
          }

          @Override
          public void onConnected(Session<RoomSnapshot> snapshot) {
            // The session id, not userName, becomes the name treated as this client's own.
            connectedUserName = snapshot.getSessionId();
            Log.e(getLogTag(), "onConnected: " + connectedUserName);
            ClientListener current = listener;
            if (current != null) {
              current.onConnected();
            }
          }
          @Override
          public void onMessageRemoved(Message2 value) {
            // Only logged; removed messages are not passed to the listener.
            Log.e(getLogTag(), "onMessageRemoved: " + value.text);
          }

          @Override
          public void onNewMessage(Message2 value) {
            Log.e(getLogTag(), "onNewMessage: " + value.text);
            ClientListener current = listener;
            if (current != null && isOtherUser(GameClient.this, value.userName)) {
              Log.e(getLogTag(), "onNewMessage other user");
              current.onNewMessage(value.userName, value.text);
            }
          }

          @Override
          public void onUserRemoved(User value) {
            Log.e(getLogTag(), "onUserRemoved: " + value.name);
            ClientListener current = listener;
            if (current != null && isOtherUser(GameClient.this, value.name)) {
              Log.e(getLogTag(), "onUserRemoved other user");
              current.onUserRemoved(value);
            }
          }

          @Override
          public void onUserRefresh() {
            Log.e(getLogTag(), "onUserRefresh");
            ClientListener current = listener;
            if (current != null) {
              current.onRefresh();
            }
          }
        };

  public boolean connect(String serverUrl, String userName,
                         ClientListener listener) {
    // Only builds the connection and stores settings; nothing is opened until login.
    connection = new GameConnection(connectionCallback);
    this.listener = listener;
    setServerUrl(serverUrl);
    setUserName(userName);
    return true;
  }
  public void setServerUrl(String value) {
    serverUrl = value;
  }

  public void disconnect() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
    listener = null;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public static boolean isOtherUser(GameClient client, String value) {
    return client.isNotSelf(value);
  }
  public boolean connectToHost(String host, int port, String userName,
                               ClientListener listener) {
    String url = "ws://" + host + ":" + String.valueOf(port);
    return connect(url, userName, listener);
  }

  private void runAsync(Runnable runnable) {
    // Each call starts its own thread, so tasks from successive calls have no guaranteed order.
    new Thread(runnable).start();
  }


  public boolean login() {
    // Returns false without starting a thread when connect has not run or the URL is empty; true
    // only means the attempt was handed to a thread.
    if (connection == null || serverUrl == null || serverUrl.isEmpty()) {
      return false;
    }
    runAsync(new Runnable() {
               @Override
               public void run() {
                 // Reads the field once, so a disconnect right after login leaves nothing to
                 // connect.
                 GameConnection current = connection;
                 if (current != null) {
                   // serverUrl and userName are read here on the worker thread, so values set
                   // after login returns but before this runs are the ones used.
                   current.connect(serverUrl, userName);
                 }
               }
             }
    );
    return true;
  }

  public void sendMessage(final String message) {
    runAsync(new Runnable() {
               @Override
               public void run() {
                 // A message sent while there is no connection is dropped without notice.
                 GameConnection current = connection;
                 if (current != null) {
                   current.sendMessage(message);
                 }
               }
             }
    );
  }
}
