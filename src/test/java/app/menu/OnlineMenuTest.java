package app.menu;

import static app.menu.MultiplayerListenerTest.READY_X;
import static app.menu.MultiplayerListenerTest.READY_Y;
import static app.menu.MultiplayerListenerTest.frames;
import static app.menu.MultiplayerListenerTest.idle;
import static app.menu.MultiplayerListenerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.net.GameConnection;
import app.net.client.ClientListener;
import app.net.model.User;
import app.render.RecordingGLES20;
import app.ui.GameClient;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import rest.server.RoomServer;

/**
 * The multiplayer panel's online game ("koly") in the room of the room server stand-in, started on
 * this machine with the address setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class OnlineMenuTest {
    /** The multiplayer panel's online button and the pregame panel's back button, 900x1600. */
    static final float ONLINE_X = 520, ONLINE_Y = 660, BACK_X = 125, BACK_Y = 1530;

    private RoomServer server;
    private String url;

    /** The opponent: the app's room client with its events queued as text. */
    static class Opponent implements ClientListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event within 10 s", event);
            return event;
        }

        String nextBut(String skipped) throws InterruptedException {
            String event = next();
            return event.equals(skipped) ? nextBut(skipped) : event;
        }

        @Override public void onConnected() { events.add("connected"); }
        @Override public void onDisconnected() { }
        @Override public void onNewMessage(String userName, String text) { events.add(text); }
        @Override public void onUserAdded(User user) { events.add("added"); }
        @Override public void onUserRemoved(User user) { events.add("left"); }
        @Override public void onRefresh() { }
        @Override public void onError(String error) { }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void startServer() throws Exception {
        server = new RoomServer(new InetSocketAddress("127.0.0.1", 0));
        server.startAndWait();
        url = "ws://127.0.0.1:" + server.getPort();
        System.setProperty(GameClient.SERVER_URL_SETTING, url);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(GameClient.SERVER_URL_SETTING);
        if (server != null) {
            server.stop(1000);
        }
    }

    /** A launcher as the app starts it, on the multiplayer panel. */
    static Fenvitec launch() throws InterruptedException {
        FenvitecApp app = (FenvitecApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + net.garvilia.game.fenvitec.R.raw.fal), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Fenvitec game = Robolectric.buildActivity(Fenvitec.class, launch).setup().get();
        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        frames(game, 60);
        tap(game, 450, 510);
        frames(game, 120);
        assertEquals(1, game.menu.currentPanel);
        return game;
    }

    /** A touch on the online button; the room's answers come on the client's threads. */
    static void online(Fenvitec game) throws InterruptedException {
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ONLINE_X, ONLINE_Y, 0));
        assertTrue(game.menu.kolyGame);
        await(() -> game.menu.listener.socket.connection.state == GameConnection.STATE_CONNECTED);
    }

    /**
     * The two launchers' menus meet in the room, pass the pregame handshake and play a move; one
     * side's connection closing during the match takes the other back to the multiplayer panel,
     * from where a new online game meets a new opponent.
     */
    @Test
    public void theMenusOfTwoLaunchersMeetInTheOnlineRoomPassTheHandshakeAndPlayAMove() throws Exception {
        Fenvitec[] apps = {launch(), launch()};
        for (int game = 0; ; game++) {
            for (Fenvitec app : apps) {
                online(app);
            }
            await(() -> apps[0].menu.currentPanel == 9 && apps[1].menu.currentPanel == 9);
            for (int i = 0; i < 5; i++) {
                frames(apps[0], 30);
                frames(apps[1], 30);
            }
            MultiplayerListenerTest.assertHandshakePassed(apps[0].menu, apps[1].menu);
            if (game == 1) {
                break;
            }
            // Ready on both: the second starts its match at once (both READY^ have come), the first
            // in its next frames; the two share one "game" preferences file here, so the second has
            // read it before the first saves.
            for (Fenvitec app : apps) {
                tap(app, READY_X, READY_Y);
            }
            assertSame(apps[1].match, apps[1].currentScreen());
            for (Fenvitec app : apps) {
                frames(app, 5);
                assertSame(app.match, app.currentScreen());
                assertTrue(app.match.isOnlineMatch());
                assertEquals(3, app.match.players[MatchScreen.HUMAN].hand.getSize());
            }
            MatchScreen a = apps[0].match, b = apps[1].match;
            assertNotEquals(a.settings.serverMultiplayer, b.settings.serverMultiplayer);
            // the dealer's deck has come over the room: both tables hold the same cards
            for (int i = 0; i < 4; i++) {
                assertEquals(a.table.getPieceAt(i).getLabel(), b.table.getPieceAt(i).getLabel());
            }
            Fenvitec first = a.turn == MatchScreen.HUMAN ? apps[0] : apps[1];
            Fenvitec second = first == apps[0] ? apps[1] : apps[0];
            assertEquals(MatchScreen.DROID, second.match.turn);
            // the match's animations go by frames; the move goes over the room meanwhile
            for (int frame = 0; frame < 2000 && first.match.players[MatchScreen.HUMAN].hand.getSize() == 3; frame++) {
                if (!first.match.isAnimating() && first.match.pendingTouch == null) {
                    // the first hand card, or a table card of its first capture when it has several
                    Card card = first.match.pendingCard == null ? first.match.players[MatchScreen.HUMAN].hand.getCard(0)
                            : first.match.choices.get(0).cards.get(0);
                    float[] at = card.getModel().getShader().position;
                    first.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] * 10, 1600 - at[1] * 10, 0));
                }
                first.view.getRenderer().onDrawFrame(null);
            }
            for (int frame = 0; frame < 2000 && second.match.players[MatchScreen.DROID].hand.getSize() == 3; frame++) {
                second.view.getRenderer().onDrawFrame(null);
                Thread.sleep(1);
            }
            assertEquals(2, second.match.players[MatchScreen.DROID].hand.getSize());
            assertEquals(MatchScreen.HUMAN, second.match.turn);
            // the first's connection closes during the match: the second is back on the multiplayer panel
            first.menu.listener.disconnect();
            await(() -> !second.menu.kolyGame);
            frames(second, 120);
            assertSame(second.menu, second.currentScreen());
            assertEquals(1, second.menu.currentPanel);
            assertEquals("Connection lost", second.menu.networkStatus);
            apps[0] = second;
            apps[1] = launch();
        }
        for (Fenvitec app : apps) {
            app.menu.listener.disconnect();
        }
    }

    /**
     * Leaving the room (the search dialog's button, the pregame panel's back button), the opponent
     * leaving and a dropped connection take the menu back to the multiplayer panel out of the
     * online game; a new online game runs the whole handshake again.
     */
    @Test
    public void leavingTheRoomTheOpponentLeavingOrADroppedConnectionReturnTheMenuToItsStart() throws Exception {
        Fenvitec game = launch();
        MenuScreen menu = game.menu;
        online(game);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(menu.kolyGame);
        assertEquals(1, menu.currentPanel);

        Opponent opponent = new Opponent();
        app.net.client.GameClient peer = new app.net.client.GameClient();
        peer.connect(url, GameClient.GAME_NAME, opponent);
        peer.login();
        assertEquals("connected", opponent.next());
        menu.playerName = "Ana%"; // as the name dialog saves it
        for (int round = 0; round < 3; round++) {
            // the room was left: the opponent meets only the menu's new session
            online(game);
            assertEquals("added", opponent.next());
            assertEquals("OK^", opponent.next());
            await(() -> menu.currentPanel == 9);
            peer.sendMessage("OK^");
            assertEquals("OK^1", opponent.next());
            frames(game, 120);
            // the profile and the roll, each sent on its own thread (a frame may have sent "OK^"
            // again before the menu's room thread noted its answer)
            String profileAndRoll = opponent.nextBut("OK^") + " " + opponent.nextBut("OK^");
            assertTrue(profileAndRoll, profileAndRoll.matches("(SERV\\^\\d+ )?Ana(%[^ %]*){4}( SERV\\^\\d+)?"));
            if (round == 0) {
                tap(game, BACK_X, BACK_Y);
                assertEquals("left", opponent.next());
            } else if (round == 1) {
                peer.refresh();
            } else {
                server.stop(1000);
                server = null;
            }
            await(() -> !menu.kolyGame && menu.currentPanel == 1);
            frames(game, 120);
            if (round == 1) {
                peer.login();
                assertEquals("connected", opponent.next());
            }
        }
        assertFalse(menu.okSent);
        peer.disconnect();
    }
}
