package play.services.games.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.internal.GamesServer;
import com.google.android.gms.games.internal.GamesUiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.gameservices.SignInFailure;
import app.menu.MenuScreen;
import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.R;

@RunWith(RobolectricTestRunner.class)
public class GamesHostTest {

    /**
     * Counts listener calls of each kind, so settle can wait for a given number of answers and the
     * test can check which kind arrived.
     */
    static class Outcomes implements GamesHost.Listener {
        int succeeded = 0;
        int failed = 0;

        @Override
        public void onSignInSucceeded() {
            succeeded++;
        }

        @Override
        public void onSignInFailed(SignInFailure failure) {
            failed++;
        }
    }

    /** Runs the main looper until the client's answers (they come via a worker thread) arrive. */
    static void settle(Outcomes o, int answers) throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, about two seconds, and stops once the two
        // counts together reach answers; on timeout it returns anyway and the caller's assertions
        // fail.
        for (int i = 0; i < 200 && o.succeeded + o.failed < answers; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever is still queued on the main looper after the last answer, or
        // after a timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOnlyWhenTheUserStartsItThenScoresAndAchievementsReachTheService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcomes outcomes = new Outcomes();
        GamesHost host = new GamesHost(activity);
        host.setup(outcomes);

        // No player is signed in for this client yet, so GamesClient.connect reports
        // SIGN_IN_REQUIRED; the start must end in exactly one failure and must not launch the
        // resolution.
        host.onStart(activity);
        settle(outcomes, 1);
        assertEquals(1, outcomes.failed);
        assertFalse(host.isSignedIn());
        assertNull("a silent sign-in opens no screen", shadowOf(activity).getLastIntentSenderRequest());

        // Sending the resolution starts GamesUiActivity with the SIGN_IN action, but Robolectric
        // does not run started activities, so the test builds that screen itself from the recorded
        // intent.
        host.beginUserInitiatedSignIn();
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GamesUiActivity.SIGN_IN, screen.getAction());
        Activity signIn = Robolectric.buildActivity(GamesUiActivity.class, screen).create().get();
        // The result code the screen set while it was being created goes to the host as the
        // RC_RESOLVE result; the host must then connect again, which is the second answer that
        // settle waits for.
        host.onActivityResult(GamesHost.RC_RESOLVE, shadowOf(signIn).getResultCode(), null);
        settle(outcomes, 2);
        assertEquals(1, outcomes.succeeded);
        assertTrue(host.isSignedIn());
        assertTrue(host.shouldSaveToCloud());

        host.loadPlayer();
        // The second submission, 17, is lower than the stored best, 42, and GamesServer keeps a
        // score only when it beats the best, so the board holds 42.
        Games.Leaderboards.submitScore(host.getApiClient(), "total", 42);
        Games.Leaderboards.submitScore(host.getApiClient(), "total", 17);
        Games.Achievements.unlock(host.getApiClient(), "novice");
        // expert was never stored before, so increment stores it as an incremental achievement,
        // revealed, with 3 steps.
        Games.Achievements.increment(host.getApiClient(), "expert", 3);
        assertEquals(Long.valueOf(42), GamesServer.bestScore(host.player.getPlayerId(), "total"));
        // load returns the player's stored achievements first, in the order they were stored, so
        // index 0 is novice and index 1 is expert.
        AchievementBuffer loaded = Games.Achievements.load(host.getApiClient(), true).await().getAchievements();
        assertEquals("novice", loaded.get(0).getAchievementId());
        assertEquals(Achievement.STATE_UNLOCKED, loaded.get(0).getState());
        assertEquals(3, loaded.get(1).getCurrentSteps());
    }

    /**
     * The launcher's menu: its Google Play button signs the player in; when the menu resumes it
     * submits the scores to the leaderboards and pushes the achievements done on this device that
     * the service (its console defines the achievement) has not got yet.
     */
    @Test
    @Config(shadows = RecordingGLES20.class)
    public void theMenuSignsInThenSubmitsItsScoresAndPushesItsAchievements() throws Exception {
        // Written before the activity is built, so they are in place when it starts; acdone_1000
        // records achievement 1000 as done on this device.
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        app.getSharedPreferences("achi", 0).edit().putBoolean("acdone_1000", true).commit();
        // With this definition, load lists the achievement as revealed with 0 steps until an
        // unlock stores it for the player.
        GamesServer.defineAchievement("YOUR_ACHIEVEMENT_ID_1000", Achievement.TYPE_STANDARD);
        // Registers a 2000 ms media entry for the raw sound, because ShadowMediaPlayer rejects a
        // data source that has no registered media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<Fenvitec> controller = Robolectric.buildActivity(Fenvitec.class).setup();
        Fenvitec game = controller.get();
        // The renderer is driven by hand: a 900 by 1600 surface, then 120 frames before any touch.
        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        for (int i = 0; i < 120; i++) game.view.getRenderer().onDrawFrame(null);

        // The press lands at (380, 1400) on that surface; five more frames let the renderer act on
        // it, and the idle runs the work it posts to the main looper.
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 380, 1400, 0));
        for (int i = 0; i < 5; i++) game.view.getRenderer().onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(game).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(GamesUiActivity.class, screen).create().get();
        game.onActivityResult(GamesHost.RC_RESOLVE, shadowOf(signIn).getResultCode(), null);
        // No Outcomes listener is attached here, so this polls isSignedIn directly, with the same
        // two-second bound as settle.
        for (int i = 0; i < 200 && !game.gamesHost.isSignedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.gamesHost.isSignedIn());

        // The menu does its submitting when it resumes; 30 idles with 10 ms sleeps give the
        // submissions time to land.
        controller.pause().resume();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        MenuScreen menu = game.menu;
        String player = game.gamesHost.player.getPlayerId();
        // Each expected best is a menu score plus achiScore: totalPoints goes to
        // totalLeaderboardId, and singlePoints[4] goes to leaderboardIds[3].
        assertEquals(Long.valueOf(menu.stats.totalPoints + menu.stats.achiScore),
                GamesServer.bestScore(player, menu.stats.totalLeaderboardId));
        assertEquals(Long.valueOf(menu.stats.singlePoints[4] + menu.stats.achiScore),
                GamesServer.bestScore(player, menu.stats.leaderboardIds[3]));
        AchievementBuffer pushed = Games.Achievements.load(game.gamesHost.getApiClient(), true).await().getAchievements();
        // The unlock moves the achievement from the console list into the player's own list, which
        // load returns first; it is at index 0 because the player has no other stored
        // achievements.
        assertEquals("YOUR_ACHIEVEMENT_ID_1000", pushed.get(0).getAchievementId());
        assertEquals(Achievement.STATE_UNLOCKED, pushed.get(0).getState());
    }
}
