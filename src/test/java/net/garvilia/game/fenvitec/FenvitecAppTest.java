package net.garvilia.game.fenvitec;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FenvitecAppTest {

    @Test
    public void analyticsOptOutIsOnOnceTheAppHasStarted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FenvitecApp);
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
    }
}
