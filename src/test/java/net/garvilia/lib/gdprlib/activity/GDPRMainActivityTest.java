/*
 * Robolectric tests that drive the consent activity screen by screen, reading results from the
 * "gdpr_prefs" preferences. A Fenvitec launcher is set up first, and consent is then opened either
 * through its startConsentIfNeeded or through a ConsentManager given a privacy URL. The intent
 * either path starts is built into GDPRMainActivity. Helpers click views and idle the main looper
 * so that posted work finishes before the assertions run. Each item is stored as "<KEY>_agreed",
 * "<KEY>_tstamp" and "<KEY>_delete", next to the "setup" and "underage" flags. The tall screen
 * qualifier gives the consent list height enough for every row to have a view holder.
 */
package net.garvilia.lib.gdprlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import gdpr.consent.ConsentManager;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The consent screens, started by the intent ConsentManager builds for the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class GDPRMainActivityTest {
    private Context context;
    private SharedPreferences prefs;
    private Fenvitec host;
    /**
     * Point at the latest consent activity; open replaces both each time the screens start again.
     */
    private GDPRMainActivity activity;
    private ActivityController<GDPRMainActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("gdpr_prefs", Context.MODE_PRIVATE);
        // Registers the raw sound "fal" with the shadow media player as 2000 ms long, so the
        // launcher can use it during setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + net.garvilia.game.fenvitec.R.raw.fal), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup() takes the launcher through create, start and resume.
        host = Robolectric.buildActivity(Fenvitec.class).setup().get();
        shadowOf(host).clearNextStartedActivities(); // the launcher's own start asked already
    }

    /** Starts the consent screens from the launcher activity; false when it started nothing. */
    private boolean startFromApp() {
        host.startConsentIfNeeded();
        // getNextStartedActivity removes the intent it returns, so each start is seen once; it is
        // null when the launcher decided no consent was needed.
        return open(shadowOf(host).getNextStartedActivity());
    }

    /** Starts the consent screens the way a host does after setup (the app asks no more then). */
    private void startManagement() {
        // Unlike startFromApp this launches every time, even after setup, which is how the
        // management menu is reached.
        ConsentManager manager = new ConsentManager(host);
        manager.setGlobalPrivacyUrl("https://example.org/privacy");
        manager.launchConsent(host);
        open(shadowOf(host).getNextStartedActivity());
    }

    private boolean open(Intent intent) {
        if (intent == null) return false;
        // The started intent must target the consent activity and not some other screen.
        assertEquals(GDPRMainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() brings the activity to resumed, so its first screen is already laid out.
        controller = Robolectric.buildActivity(GDPRMainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return true;
    }

    private static void idle() {
        // Clicks and dialog buttons post work to the main looper; running it here lets the
        // assertions see the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick returns false for a view with no click listener, so a button that does
        // nothing fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.viewConsentList);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // test would then end in a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int statusIcon(View row) {
        // Gives the drawable resource the row's status icon was made from, to compare with
        // gdpr_enabled or gdpr_disabled.
        return shadowOf(((ImageView) row.findViewById(R.id.gdpr_ci_enabled)).getDrawable()).getCreatedFromResId();
    }

    /** Answers the four steps in the registry's order: ADMOB, ANALYTICS, FIREBASE, MAPS. */
    private void answerSteps(boolean... agree) {
        int[] names = {R.string.gdpr_consent_admob_name, R.string.gdpr_consent_analytics_name,
                R.string.gdpr_consent_firebase_name, R.string.gdpr_consent_maps_name};
        for (int i = 0; i < names.length; i++) {
            // Each step must show the next item's name, so a change in step order fails before any
            // answer is recorded.
            assertEquals(context.getString(names[i]), text(R.id.txtCIName));
            // agree needs at least four values; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            click(agree[i] ? R.id.btnGDPRDoneStep : R.id.btnGDPRDoneStepDisagree);
        }
    }

    private void assertFinished(int resultCode) {
        assertTrue(activity.isFinishing());
        // The result code the activity set before finishing.
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    @Test
    public void firstRunAdultSavesEachChoiceAndFinishesSetup() {
        assertTrue(startFromApp());
        click(R.id.btnGDPRStart);
        click(R.id.btnGDPRAge);
        // Step one of the four consent items.
        assertEquals("Privacy 1/4", activity.getSupportActionBar().getSubtitle().toString());
        // All items are agreed except ANALYTICS.
        answerSteps(true, false, true, true);

        // Every required item was agreed, so the plain summary title shows, not the warning one
        // that declinedRequiredItemKeepsSetupOpen expects.
        assertEquals(context.getString(R.string.gdpr_summary_title), text(R.id.txtSummaryTitle));
        click(R.id.btnGDPRDone);

        assertFinished(Activity.RESULT_OK);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(GDPRMainActivity.EXTRA_CONSENT_GIVEN, false));
        // Choices are stored as 1 or 0; -1 is only the read default and means nothing was written.
        assertEquals(1, prefs.getInt("ADMOB_agreed", -1));
        assertEquals(0, prefs.getInt("ANALYTICS_agreed", -1));
        assertEquals(1, prefs.getInt("FIREBASE_agreed", -1));
        assertEquals(1, prefs.getInt("MAPS_agreed", -1));
        for (String key : new String[] {"ADMOB", "ANALYTICS", "FIREBASE", "MAPS"}) {
            assertTrue(key, prefs.getLong(key + "_tstamp", -1) > 0);
        }
        assertTrue(prefs.getBoolean("setup", false));
        assertFalse(prefs.getBoolean("underage", true));
        // Once "setup" is true the launcher starts no consent screen.
        assertFalse("asked again after setup", startFromApp());
    }

    @Test
    public void underAgeLeavesAfterTheDialogAndLaterSeesOnlyTheWarning() {
        assertTrue(startFromApp());
        click(R.id.btnGDPRStart);
        // Choosing under age opens a dialog, and its positive button ends the flow.
        click(R.id.btnGDPRUnderage);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.gdpr_underage_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFinished(Activity.RESULT_OK);
        assertTrue(prefs.getBoolean("underage", false));
        assertTrue(prefs.getBoolean("setup", false));
        // An under-age user records no item choice, yet setup still counts as done.
        assertEquals(-1, prefs.getInt("ADMOB_agreed", -1));

        // For an under-age user, management opens straight on an age warning.
        startManagement();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.gdpr_age_warning_desc), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Back leaves the warning showing, and no management menu (btnView) exists behind it.
        warning.onBackPressed();
        assertTrue("the warning can't be dismissed", warning.isShowing());
        assertNull(activity.findViewById(R.id.btnView));
        // The negative button leaves the screens with RESULT_OK.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFinished(Activity.RESULT_OK);

        // OK stays on the age screen, the first one shown; back from it leaves the screens.
        startManagement();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.onBackPressed();
        idle();
        // Back from the age screen cancels instead of returning OK.
        assertFinished(Activity.RESULT_CANCELED);
    }

    @Test
    public void managementViewsChangesDownloadsDeletesAndBacksOut() {
        // Seeds a finished setup with ANALYTICS declined; commit() writes synchronously, so the
        // activity reads these values when it opens.
        prefs.edit().putBoolean("setup", true).putInt("ADMOB_agreed", 1).putInt("ANALYTICS_agreed", 0)
                .putInt("FIREBASE_agreed", 1).putInt("MAPS_agreed", 1).putLong("MAPS_tstamp", 1000).commit();
        startManagement();

        // The policy button opens the URL that was given to the ConsentManager.
        click(R.id.btnPPolicy);
        assertEquals("https://example.org/privacy", shadowOf(activity).getNextStartedActivity().getDataString());

        // Rows follow the registry order: row 0 is ADMOB (agreed, enabled icon) and row 1 is
        // ANALYTICS (declined).
        click(R.id.btnView);
        assertEquals(R.drawable.gdpr_enabled, statusIcon(row(0)));
        assertEquals(R.drawable.gdpr_disabled, statusIcon(row(1)));
        // The device text starts with its label, followed by the device-specific part.
        assertTrue(text(R.id.txtViewDevice).startsWith(context.getString(R.string.gdpr_view_device)));
        click(R.id.btnGDPROK);

        click(R.id.btnModify);
        assertEquals(View.GONE, row(3).findViewById(R.id.gdpr_ci_change).getVisibility()); // MAPS is required
        // Changing row 1 opens a single step for ANALYTICS; agreeing saves it at once with a new
        // timestamp, and the row's icon turns enabled.
        assertTrue(row(1).findViewById(R.id.gdpr_ci_change).performClick());
        idle();
        assertEquals(context.getString(R.string.gdpr_consent_analytics_name), text(R.id.txtCIName));
        click(R.id.btnGDPRDoneStep);
        assertEquals(1, prefs.getInt("ANALYTICS_agreed", -1));
        assertTrue(prefs.getLong("ANALYTICS_tstamp", -1) > 0);
        assertEquals(R.drawable.gdpr_enabled, statusIcon(row(1)));
        click(R.id.btnGDPRDone);

        click(R.id.btnDownload);
        // The download screen's privacy link opens an external account page.
        click(R.id.txtDownloadPrivacy);
        assertEquals("https://myaccount.google.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.btnGDPRDone);

        click(R.id.btnDelete);
        // ADMOB's row hides its delete control.
        assertEquals(View.GONE, row(0).findViewById(R.id.gdpr_ci_delete).getVisibility());
        assertTrue(row(2).findViewById(R.id.gdpr_ci_delete).performClick()); // FIREBASE allows it
        idle();
        // A delete request is stored as "<KEY>_delete" = 1, only for the item that was clicked.
        assertEquals(1, prefs.getInt("FIREBASE_delete", 0));
        assertEquals(0, prefs.getInt("ADMOB_delete", 0));
        // Back from a sub-screen returns to the management menu instead of finishing.
        activity.onBackPressed();
        idle();

        assertNotNull("back on the management menu", activity.findViewById(R.id.btnView));
        assertFalse(activity.isFinishing());
        // Turned while an item is edited, the screens start again at the management menu.
        click(R.id.btnModify);
        assertTrue(row(1).findViewById(R.id.gdpr_ci_change).performClick());
        idle();
        controller.recreate();
        // recreate() makes a new instance, so the field has to be read again from the controller.
        activity = controller.get();
        idle();
        assertNotNull(activity.findViewById(R.id.btnView));
        activity.onBackPressed();
        // Back from the menu finishes with RESULT_CANCELED.
        assertFinished(Activity.RESULT_CANCELED);
    }

    @Test
    public void declinedRequiredItemKeepsSetupOpen() {
        assertTrue(startFromApp());
        click(R.id.btnGDPRStart);
        click(R.id.btnGDPRAge);
        // MAPS, a required item, is declined.
        answerSteps(true, true, true, false);

        // The summary shows the warning title because a required item was refused.
        assertEquals(context.getString(R.string.gdpr_summary_warning_title), text(R.id.txtSummaryTitle));
        click(R.id.btnGDPRDone);

        // The flow still returns RESULT_OK, but EXTRA_CONSENT_GIVEN is false, no choice is saved
        // and setup stays false, so the launcher asks again.
        assertFinished(Activity.RESULT_OK);
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(GDPRMainActivity.EXTRA_CONSENT_GIVEN, true));
        assertFalse(prefs.getBoolean("setup", false));
        assertEquals(-1, prefs.getInt("ADMOB_agreed", -1));
        assertTrue("asked again next start", startFromApp());
    }
}
