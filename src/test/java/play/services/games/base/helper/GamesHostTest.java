package play.services.games.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

import app.gameservices.SignInFailure;

@RunWith(RobolectricTestRunner.class)
public class GamesHostTest {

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
        for (int i = 0; i < 200 && o.succeeded + o.failed < answers; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOnlyWhenTheUserStartsItThenScoresAndAchievementsReachTheService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcomes outcomes = new Outcomes();
        GamesHost host = new GamesHost(activity);
        host.setup(outcomes);

        host.onStart(activity);
        settle(outcomes, 1);
        assertEquals(1, outcomes.failed);
        assertFalse(host.isSignedIn());
        assertNull("a silent sign-in opens no screen", shadowOf(activity).getLastIntentSenderRequest());

        host.beginUserInitiatedSignIn();
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GamesUiActivity.SIGN_IN, screen.getAction());
        Activity signIn = Robolectric.buildActivity(GamesUiActivity.class, screen).create().get();
        host.onActivityResult(GamesHost.RC_RESOLVE, shadowOf(signIn).getResultCode(), null);
        settle(outcomes, 2);
        assertEquals(1, outcomes.succeeded);
        assertTrue(host.isSignedIn());
        assertTrue(host.shouldSaveToCloud());

        host.loadPlayer();
        Games.Leaderboards.submitScore(host.getApiClient(), "total", 42);
        Games.Leaderboards.submitScore(host.getApiClient(), "total", 17);
        Games.Achievements.unlock(host.getApiClient(), "novice");
        Games.Achievements.increment(host.getApiClient(), "expert", 3);
        assertEquals(Long.valueOf(42), GamesServer.bestScore(host.player.getPlayerId(), "total"));
        AchievementBuffer loaded = Games.Achievements.load(host.getApiClient(), true).await().getAchievements();
        assertEquals(2, loaded.getCount());
        assertEquals("novice", loaded.get(0).getAchievementId());
        assertEquals(Achievement.STATE_UNLOCKED, loaded.get(0).getState());
        assertEquals(3, loaded.get(1).getCurrentSteps());
    }
}
