/*
 * Boots the real FenvitecApp under Robolectric with the RecordingGLES20 shadow and checks what
 * reaches Google Analytics, read back through sentHits. One test checks that analytics opt-out is
 * already on once the app has started. The other launches the Fenvitec activity, compares the
 * screen views its menu sends, then drives the renderer by hand and taps the share button,
 * expecting the share event as the last hit.
 */
package net.garvilia.game.fenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.render.RecordingGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class FenvitecAppTest {

    @Test
    public void analyticsOptOutIsOnOnceTheAppHasStarted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FenvitecApp);
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    /** The menu the launcher shows sends its screen views, and its share button the share event. */
    @Test
    public void theMenusScreenViewsAndShareEventReachAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        // Both are prepared before the activity is built: the firstlaunch flag is cleared, and the
        // shadow media player gets 2000 ms of media info for the raw fal resource.
        app.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Only hits sent after this point are compared, so any sent while the application started
        // do not count.
        int before = GoogleAnalytics.getInstance(app).sentHits().size();
        Fenvitec game = Robolectric.buildActivity(Fenvitec.class).setup().get();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).sentHits();
        assertEquals("[screenview menu start, screenview startmenu null]", describe(hits.subList(before, hits.size())));

        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        // 120 frames are drawn before the touch at 175, 1460 on the 900 by 1600 surface, and five
        // after it so the tap is handled.
        for (int i = 0; i < 120; i++) game.view.getRenderer().onDrawFrame(null);
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 175, 1460, 0));
        for (int i = 0; i < 5; i++) game.view.getRenderer().onDrawFrame(null);
        hits = GoogleAnalytics.getInstance(app).sentHits();
        Map<String, String> share = hits.get(hits.size() - 1);
        assertEquals("event menu share btn", share.get("&t") + " " + share.get("&ec") + " " + share.get("&ea") + " " + share.get("&el"));
    }

    /**
     * Joins each hit's &t, &cd and &sc fields with spaces, a missing field printing as null; a
     * screen view with no &sc becomes screenview startmenu null.
     */
    static String describe(List<Map<String, String>> hits) {
        StringBuilder s = new StringBuilder();
        for (Map<String, String> hit : hits) {
            s.append(s.length() == 0 ? "" : ", ").append(hit.get("&t")).append(' ').append(hit.get("&cd")).append(' ').append(hit.get("&sc"));
        }
        return "[" + s + "]";
    }
}
