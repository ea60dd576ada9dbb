package app.core.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesUiActivity;
import com.google.android.gms.games.snapshot.Snapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.achievements.AchievementBase;
import app.achievements.NoviceAchievement;
import app.achievements.ThreeDecksAchievement;
import app.core.Engine;
import app.gameservices.SignInFailure;
import app.menu.AchievementManager;
import app.menu.PlayerProgress;
import play.services.games.base.helper.GamesHost;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveManagerTest {

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static GamesHost signedIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamesHost host = new GamesHost(activity);
        host.setup(new GamesHost.Listener() {
            @Override public void onSignInSucceeded() { }
            @Override public void onSignInFailed(SignInFailure failure) { }
        });
        host.beginUserInitiatedSignIn();
        for (int i = 0; i < 200 && shadowOf(activity).getLastIntentSenderRequest() == null; i++) idle(1);
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(GamesUiActivity.class, screen).create().get();
        host.onActivityResult(GamesHost.RC_RESOLVE, shadowOf(signIn).getResultCode(), null);
        for (int i = 0; i < 200 && !host.isSignedIn(); i++) idle(1);
        assertTrue(host.isSignedIn());
        return host;
    }

    static GameProgress cloud(GamesHost host) throws Exception {
        Snapshot saved = Games.Snapshots.open(host.getApiClient(), "SnapshotS-0", false).await().getSnapshot();
        GameProgress progress = new GameProgress();
        if (saved != null) progress.loadBytes(saved.getSnapshotContents().readFully());
        return progress;
    }

    @Test
    public void theMergeKeepsTheHigherProgressOfBothSidesLocallyAndInTheCloud() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GamesHost host = signedIn();

        // The cloud copy another device saved: more games at level 0, the three decks done, 7 wins.
        GameProgress other = new GameProgress();
        other.stats.put("sgames0", 8);
        other.stats.put("sgames1", 1);
        other.achievements.put("acdone_1003", 1);
        other.achievements.put("games_1008_there", 7);
        Snapshot open = Games.Snapshots.open(host.getApiClient(), "SnapshotS-0", true).await().getSnapshot();
        open.getSnapshotContents().writeBytes(other.toBytes());
        Games.Snapshots.commitAndClose(host.getApiClient(), open, null).await();

        // This device: fewer games at level 0, more at level 1, 5 wins of its own.
        PlayerProgress.instanceId = "here";
        PlayerProgress stats = new PlayerProgress();
        stats.singleGames[0] = 3;
        stats.singleGames[1] = 4;
        AchievementBase.progress.clear();
        AchievementManager achievements = new AchievementManager();
        achievements.initAchievements();
        context.getSharedPreferences("achi", Context.MODE_PRIVATE).edit()
                .putInt("games_1008", 5).putInt("gamesD_1008", 5).commit();
        achievements.load(context.getSharedPreferences("achi", Context.MODE_PRIVATE));

        Engine engine = new Engine(context);
        CloudSaveManager cloud = new CloudSaveManager(host, engine);
        cloud.mergeLocal(stats, achievements);
        cloud.persist(stats, achievements);
        cloud.loadFromCloud();
        for (int i = 0; i < 200 && !cloud.isPendingSave(); i++) idle(1);
        assertTrue(cloud.isLoaded());
        cloud.flushPending(stats, achievements);
        assertFalse(cloud.isPendingSave());

        assertEquals(8, stats.singleGames[0]);
        assertEquals(4, stats.singleGames[1]);
        ThreeDecksAchievement decks = (ThreeDecksAchievement) achievements.getAchievement(4);
        assertTrue(decks.unlocked);
        assertEquals(25, stats.achiScore);
        NoviceAchievement novice = (NoviceAchievement) achievements.getAchievement(9);
        assertEquals(5, novice.pointWins);
        assertEquals(12, novice.gamesWon);

        // Kept on this device ("loccloud") and saved to the cloud.
        GameProgress local = new GameProgress();
        local.parseJson(context.getSharedPreferences("loccloud", Context.MODE_PRIVATE).getString("cdata", ""));
        GameProgress saved = cloud(host);
        for (int i = 0; i < 300 && !Integer.valueOf(5).equals(saved.achievements.get("games_1008_here")); i++) {
            idle(1);
            saved = cloud(host);
        }
        for (GameProgress kept : new GameProgress[] {local, saved}) {
            assertEquals(Integer.valueOf(8), kept.stats.get("sgames0"));
            assertEquals(Integer.valueOf(4), kept.stats.get("sgames1"));
            assertEquals(Integer.valueOf(1), kept.achievements.get("acdone_1003"));
            assertEquals(Integer.valueOf(7), kept.achievements.get("games_1008_there"));
            assertEquals(Integer.valueOf(5), kept.achievements.get("games_1008_here"));
        }
    }
}
