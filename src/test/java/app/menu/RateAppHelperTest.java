/*
 * Drives RateAppHelper.onAppLaunched on a bare Robolectric activity and watches the shadow dialog
 * record. The rating dialog must appear on exactly the LAUNCHES_UNTIL_PROMPT-th launch, and after
 * either button is pressed no later launch may show it again.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppHelperTest {

    @Test
    public void asksOnTheSetLaunchCountAndNeverAgainAfterNoThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting at 1 makes one call fewer than the prompt count, so no dialog is expected yet.
        for (int i = 1; i < RateAppHelper.LAUNCHES_UNTIL_PROMPT; i++) {
            RateAppHelper.onAppLaunched(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());

        RateAppHelper.onAppLaunched(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("If you enjoy playing Fenvitec, please take a moment to rate it. Thanks for your support!",
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's posted work before the next launches are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the record lets the later assertNull see only dialogs opened by the launches
        // that follow.
        ShadowDialog.reset();
        // Twice the prompt count would reach the threshold again if the counter merely restarted,
        // so an empty record shows the refusal sticks.
        for (int i = 0; i < 2 * RateAppHelper.LAUNCHES_UNTIL_PROMPT; i++) {
            RateAppHelper.onAppLaunched(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithNoStoreAppClosesTheDialogAndAsksNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, startActivity throws when no activity resolves the rate
        // button's intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int i = 0; i < RateAppHelper.LAUNCHES_UNTIL_PROMPT; i++) {
            RateAppHelper.onAppLaunched(activity);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ShadowDialog.reset();
        for (int i = 0; i < 2 * RateAppHelper.LAUNCHES_UNTIL_PROMPT; i++) {
            RateAppHelper.onAppLaunched(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
