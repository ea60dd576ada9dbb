/*
 * Links the engine's current screen to an online game server through a websocket client. The
 * constructor opens the connection to the address in the SERVER_URL_SETTING system property, or to
 * SERVER_URL when the property is unset. connect calls login, close calls refresh, and disconnect
 * drops the socket and clears the engine. Server events arrive through listener and pass to the
 * current GameScreen, and showToast shows text on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import app.core.Engine;
import app.menu.GameScreen;
import app.net.client.ClientListener;
import app.net.model.User;

/*
* Componente per la connessione online
* */
public class GameClient {

    public static  final String SERVER_URL = "ws://203.0.113.10:3333";
    /** System property that sets the server address; SERVER_URL when it is not set. */
    public static final String SERVER_URL_SETTING = "fenvitec.online.server";
    public static final  String GAME_NAME = "Fenvitec";
    public app.net.client.GameClient socket = null;
    public Engine controller = null;

    /**
     * The constructor only prepares the client; connect() joins the room and close() leaves it.
     */
    public GameClient(Engine e){
        socket = new app.net.client.GameClient();
        controller = e;
        // listener is already set here because Java runs field initializers before the constructor
        // body, even though the field is declared later.
        socket.connect(System.getProperty(SERVER_URL_SETTING, SERVER_URL), GAME_NAME, listener);
    }

    public void sendMessage(String msg){
        if(socket != null) socket.sendMessage(msg);
    }

    public void connect(){
        if(socket != null){
            socket.login();
        }
    }

    /**
     * Clearing socket makes later sendMessage, connect and close calls do nothing.
     */
    public void disconnect(){
        if(socket != null){
            socket.disconnect();
            socket = null;
        }
        controller = null;
    }

    public void close(){
        if(socket != null){
            socket.refresh();
        }
    }

    public ClientListener listener = new ClientListener() {
        @Override
        public void onNewMessage(String s, String s1) {
            GameScreen screen = (GameScreen)controller.getScreenManager().getCurrentScreen();
            if(screen != null) screen.onChatMessage(s1);
        }

        @Override
        public void onUserRemoved(User user) {
            GameScreen screen = (GameScreen)controller.getScreenManager().getCurrentScreen();
            if(screen != null) screen.onUserLeft();
        }

        @Override
        public void onConnected() {
            GameScreen screen = (GameScreen)controller.getScreenManager().getCurrentScreen();
            if(screen != null) screen.onConnectedToServer();
        }

        @Override
        public void onError(String s) {
            GameScreen screen = (GameScreen)controller.getScreenManager().getCurrentScreen();
            if(screen != null) screen.onConnectionError();
        }

        @Override
        public void onUserAdded(User user) {
            GameScreen screen = (GameScreen)controller.getScreenManager().getCurrentScreen();
            if(screen != null) screen.onUserAdded();
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onDisconnected() {
            // After disconnect clears controller, this callback does nothing.
            if(controller != null) {
                GameScreen screen = (GameScreen) controller.getScreenManager().getCurrentScreen();
                if (screen != null) screen.onDisconnectedFromServer();
            }
        }
    };

    /**
     * Posts the toast through the Activity's runOnUiThread from a new thread. Any exception, such
     * as a context that is not an Activity, is caught and the toast is skipped.
     */
    public void showToast(final String msg){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ((Activity)controller.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(controller.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {

                }
            }
        };

        thread.start();
    }
}
