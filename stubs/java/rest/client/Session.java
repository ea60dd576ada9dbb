/*
 * Stand-in for the room client library (see RoomClient): a joined room, holding the room's state
 * as the schema object `data`, kept up to date from the server's patches.
 */
package rest.client;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import rest.client.data.list.DataObject;

public class Session<T> {

    public T data;
    String sessionId;
    WebSocketClient socket;
    volatile boolean closing;

    /** The id the server gave this session; it is also this member's user name in the room. */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sends a message to the room: a map goes as a JSON object, anything else as its text. Once the
     * connection is gone (already told to the error listener) messages are dropped.
     */
    public void send(Object message) {
        if (!socket.isOpen()) {
            return;
        }
        if (message instanceof Map) {
            socket.send(new JSONObject((Map<?, ?>) message).toString());
        } else {
            socket.send(String.valueOf(message));
        }
    }

    /** Closes the connection; consented tells the server first that this member leaves. */
    public void close(boolean consented) {
        closing = true;
        if (consented && socket.isOpen()) {
            socket.send("{\"op\":\"leave\"}");
        }
        socket.close();
    }

    /** Leaves the room and closes the connection. */
    public void leave() {
        close(true);
    }

    void apply(JSONObject patch) throws JSONException {
        String op = patch.getString("op");
        if ("state".equals(op)) {
            ((DataObject) data).decode(patch.getJSONObject("state"));
            return;
        }
        JSONArray path = patch.getJSONArray("path");
        Object parent = data;
        for (int i = 0; i < path.length() - 1; i++) {
            parent = DataObject.child(parent, path.get(i));
        }
        Object last = path.get(path.length() - 1);
        if ("set".equals(op)) {
            ((DataObject) DataObject.child(parent, last)).decode(patch.getJSONObject("value"));
        } else if ("add".equals(op)) {
            ((DataObject.Collection<?, ?>) parent).add(last, patch.getJSONObject("value"));
        } else if ("remove".equals(op)) {
            ((DataObject.Collection<?, ?>) parent).remove(last);
        }
    }
}
