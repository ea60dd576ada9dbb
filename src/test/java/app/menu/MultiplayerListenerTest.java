package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ui2.BaseView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.Engine;
import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.FenvitecApp;
import org.robolectric.annotation.Config;
import net.garvilia.game.fenvitec.Fenvitec;
import play.services.games.base.helper.GamesHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class MultiplayerListenerTest {
    /** The pregame panel's Ready button on the 900x1600 surface. */
    static final float READY_X = 650, READY_Y = 1340;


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
            engine.getScreenManager().putScreen("menu", screen);
            engine.getScreenManager().selectScreen("menu");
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

    /** A launcher past its first run, drawing its menu on a 900x1600 surface, signed in by its player. */
    static Fenvitec signedIn() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        Fenvitec app = start();
        app.view.getRenderer().onSurfaceCreated(null, null);
        app.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        frames(app, 60);
        app.gamesHost.beginUserInitiatedSignIn();
        idle();
        shadowOf(app).getLastIntentSenderRequest().send();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(GamesUiActivity.class, signIn).create();
        app.onActivityResult(GamesHost.RC_RESOLVE, Activity.RESULT_OK, null);
        idle();
        return app;
    }

    /** Both menus answered OK^ and show the other's profile and roll: Ready can be touched. */
    static void assertHandshakePassed(MenuScreen... menus) {
        for (MenuScreen menu : menus) {
            assertTrue(menu.okSent && menu.avatarLoaded);
            assertEquals(menu.playerName, menu.mulName);
            assertNotEquals(-1, menu.opponentRoll);
        }
    }

    static void frames(Fenvitec app, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            app.view.getRenderer().onDrawFrame(null);
        }
        idle();
    }

    /**
     * Ready on both; each menu hands over once the other's READY^ has come. The two launchers share
     * one "game" preferences file here, so the second's match starts (reads it) before the first
     * menu saves its own.
     */
    static void readyBoth(Fenvitec first, Fenvitec second) throws InterruptedException {
        tap(first, READY_X, READY_Y);
        tap(second, READY_X, READY_Y);
        for (Fenvitec app : new Fenvitec[] {second, first}) {
            for (int frame = 0; frame < 50 && (app.currentScreen() == app.menu || app.match.players == null); frame++) {
                frames(app, 1);
            }
        }
    }

    static void tap(Fenvitec app, float x, float y) throws InterruptedException {
        app.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(app, 5);
    }

    /**
     * The launchers' own menus in a quick-match room: the waiting room's result shows the pregame
     * panel, the menus pass the handshake (OK^, profile, SERV^n, READY^ by the Ready button), both
     * start the match, one dealing, and a card played on one side is played on the other. One
     * leaves during the match; the other meets a new launcher, which backs out of the pregame; the
     * next room they both join deals the same cards on both sides.
     */
    @Test
    public void theMenusOfTwoLaunchersMeetInAQuickMatchRoomPassTheHandshakeAndPlayAMove() throws Exception {
        Fenvitec[] apps = {signedIn(), signedIn()};
        for (int game = 0; ; game++) {
            for (Fenvitec app : apps) {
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
            }
            for (int i = 0; i < 5; i++) {
                frames(apps[0], 30);
                frames(apps[1], 30);
            }
            assertHandshakePassed(apps[0].menu, apps[1].menu);
            if (game == 1) {
                // the second backs out of the pregame: it leaves the room, the first is back on the Google Play panel;
                // in the next room the first's OK^ reaches it before its own first pregame frame
                apps[1].menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                idle();
                frames(apps[0], 60);
                assertEquals(10, apps[0].menu.currentPanel);
                continue;
            }
            readyBoth(apps[0], apps[1]);
            for (Fenvitec app : apps) {
                frames(app, 5);
                assertSame(app.match, app.currentScreen());
                assertEquals(3, app.match.players[MatchScreen.HUMAN].hand.getSize());
            }
            MatchScreen a = apps[0].match, b = apps[1].match;
            assertNotEquals(a.settings.serverMultiplayer, b.settings.serverMultiplayer);
            if (game == 2) {
                for (int i = 0; i < 3; i++) {
                    assertEquals(a.players[MatchScreen.HUMAN].hand.getCard(i).getLabel(), b.players[MatchScreen.DROID].hand.getCard(i).getLabel());
                }
                break;
            }
            Fenvitec first = a.turn == MatchScreen.HUMAN ? apps[0] : apps[1];
            Fenvitec second = first == apps[0] ? apps[1] : apps[0];
            assertEquals(MatchScreen.DROID, second.match.turn);
            for (int frame = 0; frame < 200 && first.match.players[MatchScreen.HUMAN].hand.getSize() == 3; frame++) {
                if (first.match.isAnimating() || first.match.pendingTouch != null) {
                    // the cards still move
                } else if (first.match.pendingCard != null) {
                    // the card takes in more than one way: the first capture is picked
                    float[] p = first.match.choices.get(0).cards.get(0).getModel().getShader().position;
                    tap(first, p[0] * 10, 1600 - p[1] * 10);
                } else {
                    tap(first, MatchScreen.slotPositions[0] * 10, 1600 - MatchScreen.HAND_Y * 10);
                }
                frames(first, 1);
            }
            for (int frame = 0; frame < 400 && second.match.players[MatchScreen.DROID].hand.getSize() == 3; frame++) {
                frames(second, 1);
            }
            assertEquals(2, second.match.players[MatchScreen.DROID].hand.getSize());
            assertEquals(MatchScreen.HUMAN, second.match.turn);
            // the first leaves the room during the match: the second is back on the Google Play panel
            Games.RealTimeMultiplayer.leave(first.gamesHost.getApiClient(), first.getRoomCallbacks(), first.menu.roomId);
            idle();
            frames(second, 120);
            assertSame(second.menu, second.currentScreen());
            assertFalse(second.menu.onlineGame);
            assertEquals(10, second.menu.currentPanel);
            assertEquals("Connection lost", second.menu.networkStatus);
            apps[0] = second;
            apps[1] = signedIn();
        }
        GameScreen.multiplayerRoom = null;
    }

    /** Runs the Play Games screen the launcher started for requestCode and hands its result back. */
    static void answer(Fenvitec app, int requestCode) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        while (started.requestCode != requestCode) {
            started = shadowOf(app).getNextStartedActivityForResult();
        }
        Activity screen = Robolectric.buildActivity(GamesUiActivity.class, started.intent).create().get();
        idle();
        shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * "Invite a friend" on one launcher's Google Play panel reaches the other launcher as an
     * invitation: its menu shows the invite dialog, whose "See" opens the inbox; the invitation
     * accepted there joins the room, and the two menus meet on the pregame panel and pass the
     * handshake up to both matches.
     */
    @Test
    public void aFriendInvitedFromTheGooglePlayPanelAcceptsFromTheInviteDialogAndBothPassTheHandshake() throws Exception {
        Fenvitec inviter = signedIn(), friend = signedIn();
        inviter.showGamesMenu();
        frames(inviter, 60);
        BaseView invite = inviter.menu.gpMenuLabels.get(9);
        assertTrue(inviter.menu.onMainMenuTouch(0, 0, (int) (invite.position.x + invite.size.x / 2),
                (int) (invite.position.y + invite.size.y / 2)));
        answer(inviter, 16006);

        AlertDialog inviteDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(inviteDialog.isShowing());
        inviteDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        answer(friend, 16007);
        answer(inviter, 16008);
        answer(friend, 16008);
        // The inviter's panel is farther from the pregame panel: its camera takes longer to get there.
        for (int i = 0; i < 10; i++) {
            frames(inviter, 30);
            frames(friend, 30);
        }
        assertEquals(9, inviter.menu.currentPanel);
        assertEquals(9, friend.menu.currentPanel);
        assertHandshakePassed(inviter.menu, friend.menu);
        readyBoth(inviter, friend);
        frames(inviter, 5);
        frames(friend, 5);
        assertSame(inviter.match, inviter.currentScreen());
        assertSame(friend.match, friend.currentScreen());
        assertNotEquals(inviter.match.settings.serverMultiplayer, friend.match.settings.serverMultiplayer);
        GameScreen.multiplayerRoom = null;
    }
}
