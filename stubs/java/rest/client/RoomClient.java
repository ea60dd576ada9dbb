/*
 * Stand-in for the room client library the online game was built on (not served by any registry).
 * Written from its callers (app.net.GameConnection): a client of a room server over a real
 * WebSocket (Java-WebSocket). Wire format, JSON text frames:
 *   client -> server  {"op":"join","room":<name>}, then what Session.send gives, {"op":"leave"}
 *   server -> client  {"op":"joined","session":<id>}, {"op":"state","state":<fields>},
 *                     {"op":"add"|"set"|"remove","path":[<field>,<key or index>,...],"value":<fields>}
 * where <fields> is an object keyed by the field numbers of the DataObject.Field tags.
 * The server side is rest.server.RoomServer.
 */
package rest.client;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;

public class RoomClient {

    public interface ConnectListener<T> {
        void onConnected(Session<T> session);
    }

    public interface ErrorListener {
        void onError(Exception error);
    }

    private final String url;

    public RoomClient(String url) {
        this.url = url;
    }

    /**
     * Opens a connection and joins the named room; the session comes to the connect listener once
     * the server has admitted it. A failure to connect, or a connection lost without close or
     * leave, goes to the error listener, once.
     */
    public <T> void join(final String room, final Class<T> type, final ConnectListener<T> connectListener,
                         final ErrorListener errorListener) {
        final URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            errorListener.onError(e);
            return;
        }
        final Session<T> session = new Session<>();
        session.socket = new WebSocketClient(uri) {
            private boolean failed;

            @Override
            public void onOpen(ServerHandshake handshake) {
                send("{\"op\":\"join\",\"room\":" + JSONObject.quote(room) + "}");
            }

            @Override
            public void onMessage(String text) {
                boolean joined;
                try {
                    JSONObject msg = new JSONObject(text);
                    joined = "joined".equals(msg.getString("op"));
                    if (joined) {
                        session.data = type.getDeclaredConstructor().newInstance();
                        session.sessionId = msg.getString("session");
                    } else {
                        session.apply(msg);
                    }
                } catch (JSONException | ReflectiveOperationException e) {
                    fail(e);
                    close();
                    return;
                }
                if (joined) {
                    connectListener.onConnected(session);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!session.closing) {
                    fail(new IOException("connection closed (" + code + ") " + reason));
                }
            }

            @Override
            public void onError(Exception error) {
                fail(error);
            }

            private synchronized void fail(Exception error) {
                if (!failed) {
                    failed = true;
                    errorListener.onError(error);
                }
            }
        };
        session.socket.connect();
    }
}
