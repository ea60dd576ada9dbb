/*
 * Checks that a consent decision survives a round trip through PrefsStore. An "ADMOB" item is
 * marked agreed and recorded. A fresh item with the same key is then loaded from a new PrefsStore,
 * and it must read as agreed with a positive timestamp. The app_name check confirms the app's own
 * resources are in use.
 */
package net.garvilia.lib.gdprlib.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.gdpr.prefs.PrefsStore;
import net.garvilia.game.fenvitec.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GDPRConsentItemTest {
    @Test
    public void decisionIsRecordedInTheAppsPreferencesAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Fenvitec", context.getString(R.string.app_name));
        PrefsStore prefs = new PrefsStore(context);
        GDPRConsentItem item = new GDPRConsentItem();
        item.key = "ADMOB";
        item.setAgreed();
        item.recordDecision(prefs);

        GDPRConsentItem again = new GDPRConsentItem();
        again.key = "ADMOB";
        again.load(new PrefsStore(context));
        assertTrue(again.isAgreed());
        assertTrue(again.timestamp > 0);
    }
}
