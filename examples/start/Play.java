/*
 * Starts the game the way the Android host does, under Robolectric (not part of the test run; start
 * it with examples/start/run.sh): launches Fenvitec through its launcher intent, plays the GL
 * thread's part (surface created, surface changed to a 900x1600 screen, then frames), sends the
 * touches "x,y" and the key "back" given on the command line, and prints what the screen shows after
 * each: the current panel and the text of its labels.
 */
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.core.AppRenderer;
import app.ui2.BaseView;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.R;
import net.garvilia.tyche.ui.elements.TCUIBaseText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void run() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Fenvitec game = Robolectric.buildActivity(Fenvitec.class, launch).setup().get();
        AppRenderer gl = game.view.getRenderer();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 900, 1600);
        frames(gl);
        show(game, "start");
        for (String step : System.getProperty("play.input", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            if (step.equals("back")) {
                game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                String[] xy = step.split(",");
                game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
            }
            frames(gl);
            show(game, step);
        }
    }

    static void frames(AppRenderer gl) {
        for (int i = 0; i < 120; i++) gl.onDrawFrame(null);
    }

    static void show(Fenvitec game, String step) {
        StringBuilder labels = new StringBuilder();
        java.util.Set<BaseView> shown = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (BaseView view : game.engine.getHud().views) {
            if (!shown.add(view)) continue;
            if (view instanceof TCUIBaseText && view.isEnabled() && !((TCUIBaseText) view).getText().isEmpty()) {
                labels.append(" [").append(((TCUIBaseText) view).getText()).append(']');
            }
        }
        System.out.println(step + " -> " + game.engine.getScreenManager().getCurrentScreen().getClass().getSimpleName()
                + " panel " + game.menu.currentPanel + ":" + labels);
    }
}
