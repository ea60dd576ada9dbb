/*
 * Holds one chat-room connection. connect creates a RoomClient and joins a room; on success the
 * connect listener stores the session, hooks four listeners onto its users and messages lists and
 * starts both. Added and removed users and messages are mirrored into valuesByKey and
 * itemsByIndex, each updated while synchronized on that map, and are forwarded to the attached
 * GameConnectionListener when one is set. state becomes INIT in the constructor, CONNECTING after
 * join, CONNECTED on success, and DISCONNECTED on error, disconnect or reset. The view can be
 * detached and reattached without touching the connection.
 */
package app.net;

import android.util.SparseArray;

import rest.client.RoomClient;
import rest.client.Session;
import rest.client.data.list.DataObject;
import rest.client.data.list.Entry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.net.model.Message2;
import app.net.model.RoomSnapshot;
import app.net.model.User;

public class GameConnection {

    public static final String TAG = "c";

    public static final int STATE_NONE = -1;
    public static final int STATE_INIT = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTED = 3;

    public RoomClient client = null;
    public Session<RoomSnapshot> session = null;
    public GameConnectionListener view = null;
    public int state = STATE_NONE;

    /**
     * Keyed by the users list's key; filled by valueAddListener and emptied by valueRemoveListener
     * or reset.
     */
    public final HashMap<String, User> valuesByKey = new HashMap<>();
    /**
     * Keyed by each message's list index, so a removal must report the same index the add used.
     */
    public final SparseArray<Message2> itemsByIndex = new SparseArray<>();

    /**
     * Shared by every user: valueAddListener installs it on each added user, so any user finishing
     * its load triggers one onUserRefresh.
     */
    public DataObject.LoadListener listLoadListener = new DataObject.LoadListener() {
        @Override
        public void onLoaded(List<Entry> items) {

            for(Entry obj: items){
            }
            // callback
            if (view != null) {
                view.onUserRefresh();
            }
        }
    };

    public DataObject.IndexedList.AddListener<Message2> itemAddListener = new DataObject.IndexedList.AddListener<Message2>() {
        @Override
        public void onAdded(Message2 item, int index) {

            // cache the item
            synchronized (itemsByIndex) {
                itemsByIndex.put(index, item);
            }
            // Links the message to its author by looking up its userName in the session's users
            // list; this relies on session being set, which connectListener does before starting
            // the lists.
            item.author = session.data.users.get(item.userName);

            // callback
            if (view != null) {
                view.onNewMessage(item);
            }

        }
    };

    public DataObject.IndexedList.RemoveListener<Message2> itemRemoveListener = new DataObject.IndexedList.RemoveListener<Message2>() {
        @Override
        public void onRemoved(Message2 item, int index) {

            // uncache the item
            synchronized (itemsByIndex) {
                itemsByIndex.remove(index);
            }

            // callback
            if (view != null) {
                view.onMessageRemoved(item);
            }

        }
    };

    public DataObject.KeyedList.AddListener<User> valueAddListener = new DataObject.KeyedList.AddListener<User>() {
        @Override
        public void onAdded(User value, String key) {

            // cache the item
            synchronized (valuesByKey) {
                valuesByKey.put(key, value);
            }
            // Each newly added user reports its loads through the shared listLoadListener.
            value.loadListener = listLoadListener;

            // callback
            if (view != null) {
                view.onUserAdded(value);
            }

        }
    };

    public DataObject.KeyedList.RemoveListener<User> valueRemoveListener = new DataObject.KeyedList.RemoveListener<User>() {
        @Override
        public void onRemoved(User value, String key) {

            // uncache the entry
            synchronized (valuesByKey) {
                valuesByKey.remove(key);
            }

            // callback
            if (view != null) {
                view.onUserRemoved(value);
            }

        }
    };

    public RoomClient.ConnectListener<RoomSnapshot> connectListener = new RoomClient.ConnectListener<RoomSnapshot>() {
        @Override
        public void onConnected(Session<RoomSnapshot> room) {

            // state is updated first, so a view reading it inside onConnected already sees
            // CONNECTED.
            state = STATE_CONNECTED;

            // store the session instance
            session = room;

            // start listening the Room
            session.data.users.addListener = valueAddListener;
            session.data.users.removeListener = valueRemoveListener;
            session.data.messages.addListener = itemAddListener;
            session.data.messages.removeListener = itemRemoveListener;
            // Both lists start only after all four listeners are assigned, so entries delivered at
            // start already reach the caches and the view.
            session.data.users.start();
            session.data.messages.start();

            // callback
            if (view != null) {
                view.onConnected(session);
            }

        }
    };

    public RoomClient.ErrorListener errorListener = new RoomClient.ErrorListener() {
        @Override
        public void onError(Exception error) {

            state = STATE_DISCONNECTED;
            // callback
            if (view != null) {

                // A null error, or one without a message, is reported as an empty string, so
                // onError never receives null.
                if (error!=null && error.getMessage()!=null){
                    view.onError(error.getMessage());
                }else{
                    view.onError("");
                }

            }

        }
    };

    public GameConnection(GameConnectionListener view) {

        attachView(view);
        state = STATE_INIT;
    }

    public void connect(String restServiceUrl, String room) {

        // Each call builds a new client for the given service URL and joins the room; the result
        // arrives later in connectListener or errorListener.
        client = new RoomClient(restServiceUrl);
        client.join(room, RoomSnapshot.class, connectListener, errorListener);
        state = STATE_CONNECTING;
    }

    /**
     * Closes the session with close(false) and reports onDisconnected(true) but keeps both caches,
     * whereas reset leaves the room, reports onDisconnected(false) and clears them.
     */
    public void disconnect() {

        if (session != null) {
            session.close(false);
            session = null;
        }
        if (view!=null){
            view.onDisconnected(true);
        }
        state = STATE_DISCONNECTED;
    }

    public void detachView()
    {
        this.view = null;
    }

    public GameConnectionListener getView(){
        return view;
    }

    public void reset()
    {
        if (session != null) {
            session.leave();
            session = null;
        }

        if( view!=null ){
            view.onDisconnected(false);
        }
        // Clearing both caches means a later connect starts with empty user and message maps.
        itemsByIndex.clear();
        valuesByKey.clear();
        state = STATE_DISCONNECTED;
    }

    public void attachView(GameConnectionListener view)
    {
        this.view = view;
    }

    /**
     * Does nothing without a session; otherwise it sends an insertion-ordered map with op set to
     * message and the text under the message key.
     */
    public void sendMessage(String content)
    {
        if (session != null)
        {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("op", "message");
            fields.put("message", content);
            // send it
            session.send(fields);
        }
    }
}
