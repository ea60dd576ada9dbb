/*
 * Stand-in for the online game's server (ws://203.0.113.10:3333 in app.ui.GameClient), which is
 * not part of this project: a small WebSocket server (Java-WebSocket) speaking the room protocol of
 * rest.client.RoomClient. It keeps rooms by name; a joining member gets a session id, the room's
 * state (users by id, no past messages) and is added to the others' user maps; each message a
 * member sends is relayed to the room's other members as a new entry of their message arrays;
 * leaving or dropping the connection removes the member. Rooms go when their last member does.
 * Start it with: java -cp <classpath> rest.server.RoomServer [port] (see README, "Online").
 */
package rest.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class RoomServer extends WebSocketServer {

    /** One room: its members' connections and user entries by session id, and its message count. */
    static class Room {
        final Map<String, WebSocket> members = new LinkedHashMap<>();
        final JSONObject users = new JSONObject();
        int messages;
    }

    /** What a connection is: a member with this session id in this room. */
    static class Member {
        final String session;
        final String room;

        Member(String session, String room) {
            this.session = session;
            this.room = room;
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    public RoomServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Starts listening and waits until it does; throws if it cannot. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await();
        if (failure != null) {
            throw new IllegalStateException("room server did not start", failure);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3333;
        RoomServer server = new RoomServer(new InetSocketAddress("127.0.0.1", port));
        server.startAndWait();
        System.out.println("room server on ws://127.0.0.1:" + server.getPort());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    /**
     * Closes run outside the server's lock: a close waits for the connection's lock, which the
     * selector holds while it waits for the server's lock in onClose.
     */
    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject msg = new JSONObject(text);
            Member member = conn.getAttachment();
            String op = msg.optString("op");
            if (member == null) {
                if ("join".equals(op)) {
                    synchronized (this) {
                        join(conn, msg.getString("room"));
                    }
                } else {
                    conn.close(4000, "join first");
                }
            } else if ("leave".equals(op)) {
                conn.close();
            } else if ("message".equals(op)) {
                synchronized (this) {
                    // not if the connection closed meanwhile
                    if (conn.getAttachment() != null) relay(member, msg.getString("message"));
                }
            }
        } catch (JSONException e) {
            conn.close(4001, "bad message");
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Member member = conn.getAttachment();
        if (member == null) {
            return;
        }
        conn.setAttachment(null);
        Room room = rooms.get(member.room);
        room.members.remove(member.session);
        room.users.remove(member.session);
        if (room.members.isEmpty()) {
            rooms.remove(member.room);
            return;
        }
        try {
            JSONObject patch = new JSONObject().put("op", "remove")
                    .put("path", new JSONArray().put(0).put(member.session));
            broadcast(room, patch.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception error) {
        if (conn == null) {
            failure = error;
            started.countDown();
        }
    }

    private void join(WebSocket conn, String name) throws JSONException {
        Room room = rooms.get(name);
        if (room == null) {
            room = new Room();
            rooms.put(name, room);
        }
        String session = UUID.randomUUID().toString().substring(0, 9);
        JSONObject user = new JSONObject().put("0", session).put("1", session);
        room.members.put(session, conn);
        room.users.put(session, user);
        conn.setAttachment(new Member(session, name));
        conn.send(new JSONObject().put("op", "joined").put("session", session).toString());
        JSONObject state = new JSONObject().put("0", new JSONObject(room.users.toString())).put("1", new JSONArray());
        conn.send(new JSONObject().put("op", "state").put("state", state).toString());
        JSONObject patch = new JSONObject().put("op", "add")
                .put("path", new JSONArray().put(0).put(session)).put("value", user);
        broadcast(room, patch.toString(), conn);
    }

    private void relay(Member member, String text) throws JSONException {
        Room room = rooms.get(member.room);
        int index = room.messages++;
        JSONObject message = new JSONObject().put("0", String.valueOf(index)).put("1", text)
                .put("2", member.session).put("3", System.currentTimeMillis());
        JSONObject patch = new JSONObject().put("op", "add")
                .put("path", new JSONArray().put(1).put(index)).put("value", message);
        broadcast(room, patch.toString(), room.members.get(member.session));
    }

    private static void broadcast(Room room, String text, WebSocket except) {
        for (WebSocket member : room.members.values()) {
            if (member != except && member.isOpen()) {
                member.send(text);
            }
        }
    }
}
