/*
 * End-to-end check of syncing saved progress between local preferences and the Play Games snapshot
 * store, run through the real activity under Robolectric with a recording GL shadow. cloud reads
 * the snapshot back into a GameProgress. framesUntilCloud runs menu frames until a given stat
 * shows up there, because the upload runs as a background task. The test seeds local stats and
 * achievements and signs in from the menu so the empty cloud receives them. It then writes a
 * larger copy as another device would, restarts the activity, and checks that the menu,
 * achievements, local preferences and cloud all hold the higher value of each stat.
 */
package app.core.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.achievements.AchievementBase;
import app.achievements.NoviceAchievement;
import app.achievements.ThreeDecksAchievement;
import app.menu.AchievementManager;
import app.menu.MenuScreen;
import app.menu.PlayerProgress;
import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.R;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import play.services.games.base.helper.GamesHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class CloudSaveManagerTest {

    /**
     * Signed out, an empty progress is returned. Opening with create false leaves a missing
     * snapshot null, so the progress also stays empty in that case.
     */
    static GameProgress cloud(Fenvitec game) throws Exception {
        GameProgress progress = new GameProgress();
        if (!game.gamesHost.isSignedIn()) return progress;
        Snapshot saved = Games.Snapshots.open(game.gamesHost.getApiClient(), "SnapshotS-0", false).await().getSnapshot();
        if (saved != null) progress.loadBytes(saved.getSnapshotContents().readFully());
        return progress;
    }

    /** Frames of the menu until the cloud holds a stat at the value (the upload is a background task). */
    static GameProgress framesUntilCloud(Fenvitec game, String stat, int value) throws Exception {
        // Starting from an empty copy makes the loop run at least once, even when the stat was
        // already uploaded.
        GameProgress saved = new GameProgress();
        // Up to 300 rounds of about 10 ms each. If the stat never matches, the last copy read is
        // returned and the caller's assertions fail on it.
        for (int i = 0; i < 300 && !Integer.valueOf(value).equals(saved.stats.get(stat)); i++) {
            // Idling the main looper delivers results posted by the background work before the
            // next menu frame.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            game.menu.update();
            saved = cloud(game);
        }
        return saved;
    }

    @Test
    public void signedInTheMenuShowsTheHigherProgressOfTheCloudAndTheCloudGetsTheLocalOne() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AchievementManager.getInstance().initAchievements();
        AchievementBase.progress.clear();
        // This device: 4 games at level 0, 3 at level 1, 5 wins.
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        app.getSharedPreferences("stats", 0).edit().putInt("sgames0", 4).putInt("sgames1", 3).commit();
        app.getSharedPreferences("achi", 0).edit().putInt("games_1008", 5).putInt("gamesD_1008", 5).commit();
        // Registers media info for the raw sound resource, so a shadow MediaPlayer opening it gets
        // a 2000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Fenvitec> controller = Robolectric.buildActivity(Fenvitec.class, launch).setup();
        Fenvitec game = controller.get();
        // This device's win count is stored under a key carrying the instance id, so another
        // device's wins ("games_1008_there") stay under a separate key.
        String here = "games_1008_" + PlayerProgress.instanceId;

        // The user signs in from the menu: the empty cloud gets this device's progress.
        game.showGamesMenu();
        // Waits up to 200 rounds of 10 ms for sign-in to request a resolution intent sender.
        for (int i = 0; i < 200 && shadowOf(game).getLastIntentSenderRequest() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Sending the intent sender starts the Games UI activity, whose result code is then passed
        // back as if the sign-in screen had finished.
        shadowOf(game).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(GamesUiActivity.class, screen).create().get();
        game.onActivityResult(GamesHost.RC_RESOLVE, shadowOf(signIn).getResultCode(), null);
        GameProgress saved = framesUntilCloud(game, "sgames1", 3);
        // Loaded must be true even though no snapshot existed before this first upload.
        assertTrue("the missing cloud copy counts as loaded", game.menu.gameLogic.isLoaded());
        assertEquals(Integer.valueOf(4), saved.stats.get("sgames0"));
        assertEquals(Integer.valueOf(5), saved.achievements.get(here));

        // Another device of the player saves more games at level 1, the three decks and 7 wins.
        saved.stats.put("sgames0", 1);
        saved.stats.put("sgames1", 8);
        saved.achievements.put("acdone_1003", 1);
        saved.achievements.put("games_1008_there", 7);
        // Opening with create true and committing stores the edited progress as the other device's
        // save.
        Snapshot open = Games.Snapshots.open(game.gamesHost.getApiClient(), "SnapshotS-0", true).await().getSnapshot();
        open.getSnapshotContents().writeBytes(saved.toBytes());
        Games.Snapshots.commitAndClose(game.gamesHost.getApiClient(), open, null).await();

        // The app comes back and signs in by itself; the menu merges the cloud's progress.
        controller.pause().stop().restart().start().resume();
        // The local sgames0 of 4 beats the cloud's 1, so the merged upload shows 4 for that stat.
        saved = framesUntilCloud(game, "sgames0", 4);
        MenuScreen menu = game.menu;
        // Level 0 keeps the local 4, and level 1 takes the cloud's 8.
        assertEquals(4, menu.stats.singleGames[0]);
        assertEquals(8, menu.stats.singleGames[1]);
        // The stats page of the chosen level (1, the default difficulty).
        assertTrue(((TCUIBaseText) menu.arrowButtons.get(4)).getText().endsWith(" 8"));
        ThreeDecksAchievement decks = (ThreeDecksAchievement) AchievementManager.getInstance().getAchievement(4);
        // acdone_1003 from the cloud unlocks the three-decks achievement here, and its texture
        // path is built from its key.
        assertTrue(decks.unlocked);
        assertEquals("achieve/" + decks.key + ".png", game.engine.getTextureManager().getTexture("AchLM4").getSource().path);
        assertEquals(25, menu.stats.achiScore);
        // The win count adds this device's 5 to the other device's 7, giving 12.
        assertEquals(12, ((NoviceAchievement) AchievementManager.getInstance().getAchievement(9)).gamesWon);

        // The stats a match counts on from, kept on this device ("loccloud") and in the cloud: the
        // higher value of each side.
        assertEquals(8, app.getSharedPreferences("stats", 0).getInt("sgames1", 0));
        GameProgress local = new GameProgress();
        // The "loccloud" copy is parsed like the cloud copy, so one loop can check both.
        local.parseJson(app.getSharedPreferences("loccloud", 0).getString("cdata", ""));
        for (GameProgress kept : new GameProgress[] {local, saved}) {
            assertEquals(Integer.valueOf(4), kept.stats.get("sgames0"));
            assertEquals(Integer.valueOf(8), kept.stats.get("sgames1"));
            assertEquals(Integer.valueOf(1), kept.achievements.get("acdone_1003"));
            assertEquals(Integer.valueOf(7), kept.achievements.get("games_1008_there"));
            assertEquals(Integer.valueOf(5), kept.achievements.get(here));
        }
    }
}
