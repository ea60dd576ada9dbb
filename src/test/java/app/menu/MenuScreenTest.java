/*
 * Tests MenuScreen directly under Robolectric, without the GL renderer, by calling its touch, key
 * and update methods. `start` builds the launcher activity, lays the menu out for 900x1600 and
 * steps it; `tap` and `back` send an input event and then step the menu 120 times, so each
 * assertion sees the state after movement has settled. The tests cover panel navigation, the audio
 * settings and lifecycle, deck and table choices, single-player setup, the profile, the main
 * menu's share, tutorial, more-games and exit buttons, and the update badge. Values are checked
 * both on the menu's fields and in the "game" preferences.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import app.render.RecordingGLES20;
import app.updater.UpdateScheduler;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.MoreGames;
import net.garvilia.game.fenvitec.R;
import net.garvilia.tyche.ui.elements.TCUIBaseText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class MenuScreenTest {
    /**
     * Kept by `start` so that tests can read the activity's preferences and drive its lifecycle
     * through the controller.
     */
    Activity activity;
    org.robolectric.android.controller.ActivityController<Fenvitec> controller;

    /** The menu as the app starts it: the launcher activity builds it, the surface is 900x1600. */
    MenuScreen start() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.fal), new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        controller = Robolectric.buildActivity(Fenvitec.class).setup();
        activity = controller.get();
        MenuScreen menu = ((Fenvitec) activity).menu;
        // Called directly on the menu instead of through the renderer; the layout follows from
        // this size.
        menu.onSurfaceChanged(900, 1600);
        frames(menu);
        return menu;
    }

    static void frames(MenuScreen menu) {
        // 120 updates per input give panel moves time to finish before the next touch or
        // assertion.
        for (int i = 0; i < 120; i++) {
            menu.update();
        }
    }

    /** A touch at layout point (x, y) of the panel in view (900x1600, y down), then the move ends. */
    static void tap(MenuScreen menu, int x, int y) {
        menu.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(menu);
    }

    static void back(MenuScreen menu) {
        // Only the key-down is sent; back then moves one panel at a time, as the navigation test
        // shows.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(menu);
    }

    SharedPreferences saved() {
        return activity.getSharedPreferences("game", 0);
    }

    static String text(java.util.List<app.ui2.BaseView> views, int i) {
        // The view at the given index must be a text element, or the cast throws.
        return ((TCUIBaseText) views.get(i)).getText();
    }

    @Test
    public void sideTabsMoveToTheirPanelsAndBackReturnsPanelByPanel() {
        MenuScreen menu = start();
        // On the main panel, the tabs at y 360, 510, 660 and 810 lead to panels 3, 1, 7 and 2.
        tap(menu, 450, 360);
        assertEquals(3, menu.currentPanel);
        back(menu);
        assertEquals(0, menu.currentPanel);
        tap(menu, 450, 510);
        assertEquals(1, menu.currentPanel);
        back(menu);
        tap(menu, 450, 660);
        assertEquals(7, menu.currentPanel);
        back(menu);
        tap(menu, 450, 810);
        assertEquals(2, menu.currentPanel);
        // From panel 2, the touch at y 260 opens panel 8; back returns to 2, and back again
        // returns to 0.
        tap(menu, 450, 260);
        assertEquals(8, menu.currentPanel);
        back(menu);
        assertEquals(2, menu.currentPanel);
        back(menu);
        assertEquals(0, menu.currentPanel);
    }

    @Test
    public void settingsSwitchMusicAndSoundAndOpenAbout() {
        MenuScreen menu = start();
        tap(menu, 450, 810);
        // On the settings panel, y 460 toggles music, y 660 toggles sound and y 860 opens the
        // about dialog; each toggle is saved and applied to the audio player at once.
        tap(menu, 450, 460);
        assertFalse(menu.musicOn);
        assertFalse(saved().getBoolean("music", true));
        assertFalse(menu.game.getAudioPlayer().isMusicEnabled());
        assertTrue(text(menu.optionButtons, 3).endsWith("Off"));
        tap(menu, 450, 660);
        assertFalse(menu.sfxOn);
        assertFalse(saved().getBoolean("sfx", true));
        assertFalse(menu.game.getAudioPlayer().isSoundEnabled());
        assertTrue(text(menu.optionButtons, 5).endsWith("Off"));
        // A second touch turns music back on, and the label at index 3 changes with it.
        tap(menu, 450, 460);
        assertTrue(menu.musicOn);
        assertTrue(text(menu.optionButtons, 3).endsWith("On"));
        tap(menu, 450, 860);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LegalDialog);
    }

    /** Music on (the default) plays again after the launcher is paused and resumed; switched off, it stays off. */
    @Test
    public void musicComesBackAfterPauseAndResumeUnlessSwitchedOff() {
        MenuScreen menu = start();
        // The reference is taken while music is playing, to observe pause and resume on the same
        // player.
        android.media.MediaPlayer music = menu.game.getAudioPlayer().music;
        assertTrue(music.isPlaying());
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());
        tap(menu, 450, 810);
        tap(menu, 450, 460);
        controller.pause().resume();
        // The player's music field is read again here rather than the earlier reference.
        assertFalse(menu.game.getAudioPlayer().music.isPlaying());
    }

    @Test
    public void gameSettingsArrowsCycleDeckBackAndTable() {
        MenuScreen menu = start();
        tap(menu, 450, 810);
        tap(menu, 450, 260);
        // The left arrow moves the deck type from its starting value to 12; the two right-arrow
        // steps that follow land on 1, so the sequence wraps.
        tap(menu, 75, 230);
        assertEquals(12, menu.cardType);
        assertEquals("Piedmontese", text(menu.achievementLabels, 8));
        tap(menu, 825, 230);
        tap(menu, 825, 230);
        assertEquals(1, menu.cardType);
        assertEquals("Tuscan", text(menu.achievementLabels, 8));
        tap(menu, 825, 680);
        // The card-back arrow saves its choice as soon as it is touched.
        assertEquals((menu.cardBack), saved().getInt("cardback", -1));
        tap(menu, 75, 1130);
        assertEquals(4, menu.tableIndex);
        assertEquals("Wood", text(menu.achievementLabels, 10));
        assertEquals(4, saved().getInt("table", -1));
        assertEquals(1, saved().getInt("cardtype", -1));
    }

    @Test
    public void singlePlayerSetupIsSavedAndStartHandsOverToTheMatch() {
        MenuScreen menu = start();
        tap(menu, 450, 360);
        // On panel 3, the right arrow at y 180 sets games to win to 21 and the left arrow at y 380
        // sets Beginner, difficulty 0.
        tap(menu, 825, 180);
        assertEquals(21, menu.gamesToWin);
        assertEquals("21", text(menu.gameItems, 11));
        tap(menu, 75, 380);
        assertEquals(0, menu.difficulty);
        assertEquals("Beginner", text(menu.gameItems, 12));
        tap(menu, 825, 580);
        assertTrue(menu.rebelloEnabled);
        tap(menu, 825, 780);
        assertTrue(menu.napulaEnabled);
        assertEquals(21, saved().getInt("gamestowin", -1));
        assertTrue(saved().getBoolean("rebello", false));
        assertTrue(saved().getBoolean("napula", false));
        // Start only marks a pending switch; `getNextScreen` is expected to return whatever the
        // map holds under "match", which here is the menu itself.
        tap(menu, 450, 1310);
        assertTrue(menu.isSwitchPending());
        java.util.HashMap<String, app.screen.Screen> screens = new java.util.HashMap<>();
        screens.put("match", menu);
        assertEquals(menu, menu.getNextScreen(screens));
    }

    @Test
    public void profileNameAvatarFlagAndStatsPages() {
        MenuScreen menu = start();
        tap(menu, 450, 660);
        String before = menu.playerName;
        tap(menu, 470, 210);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(name);
        ((EditText) name.findViewById(R.id.editTextDialogUserInput)).setText("");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(before, menu.playerName);
        tap(menu, 135, 365);
        int gender = menu.gender;
        // The touch at (75, 910) flips gender between 0 and 1, and the touch at (150, 610) saves
        // it with avatar 1.
        tap(menu, 75, 910);
        assertEquals(1 - gender, menu.gender);
        tap(menu, 150, 610);
        assertEquals(1 - gender, saved().getInt("pl_gender", -1));
        assertEquals(1, saved().getInt("pl_avatar", -1));
        tap(menu, 800, 280);
        // After opening the flag picker, the right arrow moves to icon page 1, and choosing the
        // first flag saves its code.
        tap(menu, 825, 910);
        assertEquals(1, menu.allIconIndex);
        tap(menu, 120, 630);
        assertEquals(ProfileData.flagCodes2[0], saved().getString("pl_flag", ""));
        assertEquals(menu.countryName, text(menu.profileItems, 4));
        tap(menu, 450, 110);
        int page = menu.avatarIndex;
        // The avatar pages cycle through 7: one step right and two left give a net step of one
        // back, so from page 0 it goes 1, 0, 6.
        tap(menu, 825, 1200);
        assertEquals((page + 1) % 7, menu.avatarIndex);
        tap(menu, 75, 1200);
        tap(menu, 75, 1200);
        assertEquals((page + 6) % 7, menu.avatarIndex);
    }

    @Test
    public void mainMenuShareTutorialMoreGamesAndExit() {
        MenuScreen menu = start();
        tap(menu, 175, 1460);
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        tap(menu, 450, 960);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webView1));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The flag is reset by hand after the dialog is dismissed, before the next touch is sent.
        menu.dialogOpen = false;
        tap(menu, 450, 1110);
        assertEquals(MoreGames.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The exit button finishes the activity.
        tap(menu, 725, 1460);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newBadgeFollowsUpdateScheduler() {
        MenuScreen menu = start();
        // Button 16 shows the scheduler's badge, and it is read again only when the activity
        // resumes, so each change is followed by a pause and resume.
        assertFalse(menu.mainButtons.get(16).isEnabled());
        UpdateScheduler.setNewBadge(activity);
        controller.pause().resume();
        assertTrue(menu.mainButtons.get(16).isEnabled());
        UpdateScheduler.clearNewBadge(activity);
        controller.pause().resume();
        assertFalse(menu.mainButtons.get(16).isEnabled());
    }
}
