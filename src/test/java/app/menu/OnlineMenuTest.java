package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.net.client.ClientListener;
import app.net.model.User;
import app.render.RecordingGLES20;
import app.ui.GameClient;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.core.TCBaseApplication;
import rest.server.RoomServer;

/** The menu's online game ("koly") against an opponent in the room server stand-in's room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class OnlineMenuTest {

    private RoomServer server;

    /** The opponent: the app's room client with its events queued as text. */
    static class Opponent implements ClientListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event within 10 s", event);
            return event;
        }

        @Override public void onConnected() { events.add("connected"); }
        @Override public void onDisconnected() { }
        @Override public void onNewMessage(String userName, String text) { events.add(text); }
        @Override public void onUserAdded(User user) { events.add("added"); }
        @Override public void onUserRemoved(User user) { }
        @Override public void onRefresh() { }
        @Override public void onError(String error) { }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(GameClient.SERVER_URL_SETTING);
        if (server != null) {
            server.stop(1000);
        }
    }

    @Test
    public void theOnlineGameJoinsTheRoomPassesTheHandshakeAndADropReturnsToTheStart() throws Exception {
        server = new RoomServer(new InetSocketAddress("127.0.0.1", 0));
        server.startAndWait();
        String url = "ws://127.0.0.1:" + server.getPort();
        System.setProperty(GameClient.SERVER_URL_SETTING, url);

        TCBaseApplication app = (TCBaseApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + net.garvilia.game.fenvitec.R.raw.fal), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Fenvitec game = Robolectric.buildActivity(Fenvitec.class, launch).setup().get();
        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        for (int i = 0; i < 10; i++) game.view.getRenderer().onDrawFrame(null);
        MenuScreen menu = game.menu;

        menu.onPlayClicked();
        assertTrue(menu.kolyGame);
        Opponent opponent = new Opponent();
        app.net.client.GameClient peer = new app.net.client.GameClient();
        peer.connect(url, GameClient.GAME_NAME, opponent);
        peer.login();
        assertEquals("connected", opponent.next());
        assertEquals("added", opponent.next());

        // the opponent's arrival opens the pregame panel and the menu starts the handshake
        assertEquals("OK^", opponent.next());
        await(() -> menu.currentPanel == 9);
        peer.sendMessage("OK^");
        assertEquals("OK^1", opponent.next());
        assertTrue(menu.okSent);
        peer.sendMessage("READY^");
        await(() -> menu.bothReady);

        // the connection drops: the menu leaves the online game for the multiplayer panel
        server.stop(1000);
        server = null;
        await(() -> !menu.kolyGame);
        assertEquals(1, menu.currentPanel);
        assertFalse(menu.okSent);
    }
}
