package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.client.ClientListener;
import app.net.client.GameClient;
import app.net.model.User;
import rest.server.RoomServer;

/** The online room client (app.net.client.GameClient over GameConnection) against the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // FenvitecApp joins the build with #7 [start]
public class GameConnectionTest {

    private RoomServer server;
    private String url;

    /** Records the client's events as text, in order. */
    static class Events implements ClientListener {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            String event = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event within 10 s", event);
            return event;
        }

        @Override public void onConnected() { queue.add("connected"); }
        @Override public void onDisconnected() { queue.add("disconnected"); }
        @Override public void onNewMessage(String userName, String text) { queue.add("message " + text); }
        @Override public void onUserAdded(User user) { queue.add("added"); }
        @Override public void onUserRemoved(User user) { queue.add("removed"); }
        @Override public void onRefresh() { queue.add("refresh"); }
        @Override public void onError(String error) { queue.add("error"); }
    }

    @Before
    public void startServer() throws Exception {
        server = new RoomServer(new InetSocketAddress("127.0.0.1", 0));
        server.startAndWait();
        url = "ws://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop(1000);
        }
    }

    private static GameClient join(String url, Events events) throws InterruptedException {
        GameClient client = new GameClient();
        client.connect(url, "Fenvitec", events);
        assertTrue(client.login());
        assertEquals("connected", events.next());
        return client;
    }

    @Test
    public void twoClientsInOneRoomSeeEachOtherAndExchangeMessages() throws Exception {
        Events a = new Events();
        Events b = new Events();
        GameClient first = join(url, a);
        GameClient second = join(url, b);
        // each hears of the other only, not of itself
        assertEquals("added", a.next());
        assertEquals("added", b.next());

        second.sendMessage("OK^");
        assertEquals("message OK^", a.next());
        first.sendMessage("OK^1");
        assertEquals("message OK^1", b.next());

        // leaving the room: the one left hears of it
        first.refresh();
        assertEquals("removed", b.next());
        assertEquals("disconnected", a.next());
        second.disconnect();
    }

    @Test
    public void connectionErrorsReachTheListener() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Events refused = new Events();
        GameClient client = new GameClient();
        client.connect("ws://127.0.0.1:" + closedPort, "Fenvitec", refused);
        assertTrue(client.login());
        assertEquals("error", refused.next());

        // a connection the server drops after the join
        Events dropped = new Events();
        join(url, dropped);
        server.stop(1000);
        server = null;
        assertEquals("error", dropped.next());
    }
}
