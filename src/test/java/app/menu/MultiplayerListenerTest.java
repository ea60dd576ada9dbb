package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesUiActivity;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;

import app.core.Engine;
import net.garvilia.game.fenvitec.Fenvitec;
import play.services.games.base.helper.GamesHost;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerListenerTest {

    static class PeerScreen extends GameScreen {
        final List<String> messages = new ArrayList<String>();
        int opponentLeft = 0;

        @Override
        public void onMessageReceived(String msg) {
            messages.add(msg);
        }

        @Override
        public void onUserLeft() {
            opponentLeft++;
        }
    }

    /** One device: the game's activity and engine showing a screen, signed in to the games services. */
    static class Peer {
        final Fenvitec activity = start();
        final Engine engine = new Engine(activity);
        final PeerScreen screen = new PeerScreen();
        final GamesHost host = new GamesHost(activity);
        final MultiplayerListener room;

        Peer() throws InterruptedException {
            engine.createModules(activity);
            engine.getRenderer().putScreen("menu", screen);
            engine.getRenderer().selectScreen("menu");
            host.setup(null);
            host.beginUserInitiatedSignIn();
            idle();
            shadowOf(activity).getLastIntentSenderRequest().send();
            Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(GamesUiActivity.class, signIn).create();
            host.onActivityResult(GamesHost.RC_RESOLVE, Activity.RESULT_OK, null);
            idle();
            assertTrue(host.isSignedIn());
            screen.setClient(host);
            room = new MultiplayerListener(engine, host);
        }

        /** What the menu's quick match does. */
        void quickMatch() {
            RoomConfig.Builder builder = room.createRoomConfigBuilder();
            builder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0));
            Games.RealTimeMultiplayer.create(host.getApiClient(), builder.build());
        }
    }

    /** The game's activity as the launcher starts it (its menu music registered with the media shadow). */
    static Fenvitec start() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + net.garvilia.game.fenvitec.R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        return Robolectric.buildActivity(Fenvitec.class).setup().get();
    }

    /** The games client answers through a worker thread, then on the main looper. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void twoClientsMeetInAQuickMatchRoomExchangeMessagesAndOneLeaves() throws Exception {
        Peer a = new Peer();
        Peer b = new Peer();

        a.quickMatch();
        idle();
        b.quickMatch();
        idle();
        Room room = GameScreen.multiplayerRoom;
        assertTrue(a.room.hasTwoPlayers(room));
        for (Peer p : new Peer[] {a, b}) {
            ShadowActivity.IntentForResult waiting = shadowOf(p.activity).getNextStartedActivityForResult();
            assertEquals(16008, waiting.requestCode);
            Activity waitingRoom = Robolectric.buildActivity(GamesUiActivity.class, waiting.intent).create().get();
            idle();
            assertEquals(Activity.RESULT_OK, shadowOf(waitingRoom).getResultCode());
        }

        a.screen.broadcastMessage("OK^");
        idle();
        b.screen.broadcastMessage("OK^1");
        idle();
        assertEquals("[OK^]", b.screen.messages.toString());
        assertEquals("[OK^1]", a.screen.messages.toString());

        Games.RealTimeMultiplayer.leave(a.host.getApiClient(), a.room, room.getRoomId());
        idle();
        assertEquals(1, b.screen.opponentLeft);
        assertEquals(0, a.screen.opponentLeft);
        assertFalse(b.room.hasTwoPlayers(room));
        // The room is static on GameScreen: leave none behind for the next tests' screens.
        GameScreen.multiplayerRoom = null;
    }

    /**
     * The launcher's own menus in a quick-match room: the waiting room's result shows the pregame
     * panel, and the "OK^" the menu sends when an opponent joins (onUserAdded: in the room path
     * nothing calls it yet, so the test does) is answered once with "OK^1" by the other menu.
     */
    @Test
    public void theMenusOfTwoLaunchersConnectAQuickMatchRoomAndAnswerTheFirstOk() throws Exception {
        Fenvitec[] apps = {start(), start()};
        for (Fenvitec app : apps) {
            app.gamesHost.beginUserInitiatedSignIn();
            idle();
            shadowOf(app).getLastIntentSenderRequest().send();
            Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(GamesUiActivity.class, signIn).create();
            app.onActivityResult(GamesHost.RC_RESOLVE, Activity.RESULT_OK, null);
            idle();
            RoomConfig.Builder builder = app.getRoomCallbacks().createRoomConfigBuilder();
            builder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0));
            Games.RealTimeMultiplayer.create(app.gamesHost.getApiClient(), builder.build());
            idle();
        }
        for (Fenvitec app : apps) {
            ShadowActivity.IntentForResult waiting = shadowOf(app).getNextStartedActivityForResult();
            while (waiting.requestCode != 16008) {
                waiting = shadowOf(app).getNextStartedActivityForResult();
            }
            shadowOf(app).receiveResult(waiting.intent, Activity.RESULT_OK, null);
            idle();
            assertEquals(9, app.menu.currentPanel);
            assertTrue(app.menu.onlineGame);
        }
        apps[0].menu.onUserAdded();
        idle();
        assertTrue(apps[1].menu.okSent);
        assertTrue(apps[0].menu.okSent);
        GameScreen.multiplayerRoom = null;
    }
}
