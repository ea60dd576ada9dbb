/*
 * Runs two engines' GameClients against an in-process RoomServer on an ephemeral loopback port,
 * each engine with a RecordingScreen as its current screen. Callbacks are queued, so the test
 * reads them in arrival order and waits up to 10 s for each. The server URL reaches the clients
 * through a system property set before each test and cleared after it. A test that stops the
 * server itself nulls the field so teardown skips it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.Engine;
import app.menu.GameScreen;
import net.garvilia.tyche.core.TCBaseApplication;
import rest.server.RoomServer;

/**
 * The online room client (app.ui.GameClient over app.net.client.GameClient and GameConnection)
 * against the room server stand-in on this machine, its events reaching the engine's current screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class GameClientTest {

    /**
     * Started fresh for each test; null once a test has stopped it.
     */
    private RoomServer server;

    /** The current screen, recording the online client's callbacks in order. */
    static class RecordingScreen extends GameScreen {
        /**
         * A blocking queue lets next() wait for callbacks that arrive after the call that caused
         * them has returned.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            // poll yields null on timeout, which the assertion turns into a failure with a message
            // rather than a hang.
            String event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event within 10 s", event);
            return event;
        }

        @Override public void onConnectedToServer() { events.add("connected"); }
        @Override public void onUserAdded() { events.add("added"); }
        @Override public void onChatMessage(String msg) { events.add("message " + msg); }
        @Override public void onUserLeft() { events.add("left"); }
        @Override public void onConnectionError() { events.add("error"); }
        @Override public void onDisconnectedFromServer() { events.add("disconnected"); }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getPort then reports the bound one, which
        // goes into the ws URL.
        server = new RoomServer(new InetSocketAddress("127.0.0.1", 0));
        server.startAndWait();
        System.setProperty(GameClient.SERVER_URL_SETTING, "ws://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(GameClient.SERVER_URL_SETTING);
        if (server != null) {
            server.stop(1000);
        }
    }

    private static GameClient client(GameScreen screen) {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        // The screen is registered and selected so the client's events are delivered to it as the
        // engine's current screen.
        engine.getScreenManager().putScreen("screen", screen);
        engine.getScreenManager().selectScreen("screen");
        return new GameClient(engine);
    }

    @Test
    public void twoPlayersMeetInTheRoomExchangeMessagesLeaveAndComeBack() throws Exception {
        RecordingScreen first = new RecordingScreen();
        RecordingScreen second = new RecordingScreen();
        GameClient a = client(first);
        GameClient b = client(second);
        a.connect();
        // Each connect is awaited before the next one starts, which fixes the order of connected
        // and added events on each screen.
        assertEquals("connected", first.next());
        b.connect();
        assertEquals("connected", second.next());
        // each hears of the other only, not of itself
        assertEquals("added", first.next());
        assertEquals("added", second.next());

        b.sendMessage("OK^");
        assertEquals("message OK^", first.next());
        a.sendMessage("OK^1");
        assertEquals("message OK^1", second.next());

        // close leaves the room; connect joins it again
        a.close();
        assertEquals("disconnected", first.next());
        assertEquals("left", second.next());
        a.connect();
        assertEquals("connected", first.next());
        assertEquals("added", first.next());
        assertEquals("added", second.next());
        a.disconnect();
        b.disconnect();
    }

    @Test
    public void refusedAndDroppedConnectionsReachTheScreen() throws Exception {
        // Binding a ServerSocket to port 0 and closing it leaves a local port with nothing
        // listening, used below for the refused connection.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RecordingScreen dropped = new RecordingScreen();
        GameClient joined = client(dropped);
        joined.connect();
        assertEquals("connected", dropped.next());
        // Stopping the server under a live connection must surface as onConnectionError, not
        // onDisconnectedFromServer; nulling the field keeps teardown from stopping it again.
        server.stop(1000);
        server = null;
        assertEquals("error", dropped.next());

        System.setProperty(GameClient.SERVER_URL_SETTING, "ws://127.0.0.1:" + closedPort);
        RecordingScreen refused = new RecordingScreen();
        client(refused).connect();
        assertEquals("error", refused.next());
    }
}
