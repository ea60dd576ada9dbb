/*
 * Launches Fenvitec from the package's launcher intent and checks the app-wide engine, the menu
 * screen and the GDPR activity it starts next. The renderer is then driven by hand: after 120
 * frames, a touch at 450, 510 on a 900 by 1600 surface must bring the menu to panel 1 within
 * another 120 frames. Pausing must clear isShowing and deactivate the engine, and resuming must
 * reactivate it.
 */
package net.garvilia.game.fenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import app.render.RecordingGLES20;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class FenvitecTest {
    @Test
    public void launcherIntentStartsTheMenuAndATabTouchMovesThePanel() {
        TCBaseApplication app = (TCBaseApplication) RuntimeEnvironment.getApplication();
        // Same preparation before the activity starts: firstlaunch cleared and media info
        // registered for the raw fal resource.
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Fenvitec> controller = Robolectric.buildActivity(Fenvitec.class, launch).setup();
        Fenvitec game = controller.get();
        // The activity's engine must be the very one the application holds, not a second instance.
        assertSame(game.engine, app.getEngine());
        assertSame(game.menu, game.engine.getScreenManager().getCurrentScreen());
        assertTrue(Fenvitec.isShowing);
        assertEquals(net.garvilia.lib.gdprlib.activity.GDPRMainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        for (int i = 0; i < 120; i++) game.view.getRenderer().onDrawFrame(null);
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 450, 510, 0));
        for (int i = 0; i < 120; i++) game.view.getRenderer().onDrawFrame(null);
        assertEquals(1, game.menu.currentPanel);

        // pause and resume go through the ActivityController so the activity's lifecycle callbacks
        // run.
        controller.pause();
        assertFalse(Fenvitec.isShowing);
        assertFalse(game.engine.isActive());
        controller.resume();
        assertTrue(game.engine.isActive());
    }
}
