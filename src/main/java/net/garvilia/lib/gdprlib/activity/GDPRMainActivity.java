/*
 * Runs a consent flow inside a single content container. onCreate reads the intent extras, opens a
 * PrefsStore, and loads each consent item's saved state from it before choosing the first screen.
 * Every show method puts a new fragment into the container and pushes it on the back stack. The
 * fragment fields and currentStep record which screens are open, and onBackPressed clears them in
 * a fixed priority order so that each pop matches the screen that was left. The caller gets
 * RESULT_OK with consentGiven true once consent is given, false on decline, or RESULT_CANCELED when
 * the user backs out of the first screen.
 */
package net.garvilia.lib.gdprlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import net.garvilia.game.fenvitec.R;

import app.consent.fragment.AgeFragment;
import app.consent.fragment.BeginFragment;
import app.consent.fragment.ConsentViewFragment;
import app.consent.fragment.ConsentFragment;
import app.consent.fragment.ConsentEditFragment;
import app.consent.fragment.ConsentStepFragment;
import app.consent.fragment.SummaryFragment;
import app.consent.fragment.DeleteFragment;
import app.consent.fragment.DownloadFragment;
import app.consent.fragment.ModifyFragment;
import app.consent.fragment.ReviewFragment;

import app.gdpr.prefs.PrefsStore;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

/**
 * Main GDPR Activity
 */

public class GDPRMainActivity extends AppCompatActivity {

    // Intent extras.
    public static final String EXTRA_IS_SETUP = "isSetup";
    /**
     * Must hold a parcelable ArrayList of GDPRConsentItem whenever an intent is present; without
     * it, getParcelableArrayListExtra returns null and the loop in readConsentItems throws
     * NullPointerException.
     */
    public static final String EXTRA_CONSENT_ITEMS = "consentItems";
    /**
     * The values read from this and the next two keys become null if the extras are absent,
     * replacing the empty-string defaults.
     */
    public static final String EXTRA_GLOBAL_PRIVACY_URL = "globalPrivacyURL";
    public static final String EXTRA_APP_PACKAGE = "appPackage";
    public static final String EXTRA_APP_NAME = "appName";

    // Used when returning data to the calling activity.
    public static final String EXTRA_CONSENT_GIVEN = "consentGiven";

    // Program Screens (Fragments).
    public BeginFragment beginFragment = null;
    /**
     * Each field holds the instance its show method created last. It stays non-null until
     * onBackPressed clears it, which is how onBackPressed knows which screen is on top.
     */
    public ConsentFragment consentFragment = null;
    public SummaryFragment summaryFragment = null;
    public AgeFragment ageFragment = null;
    public ModifyFragment modifyFragment = null;
    public ConsentViewFragment consentViewFragment = null;
    public ReviewFragment reviewFragment = null;
    public ConsentEditFragment editFragment = null;
    public DeleteFragment deleteFragment = null;
    public DownloadFragment downloadFragment = null;

    // Local variables.
    public String appName = "";
    public String appPackage = "";
    public String globalPrivacyUrl = "";
    /**
     * consentItems and consentSteps run in parallel: the step at index i shows the item at index
     * i.
     */
    public ArrayList<GDPRConsentItem> consentItems = null;
    public ArrayList<ConsentStepFragment> consentSteps = null;

    /**
     * -1 means no consent step is showing; otherwise it is a 0-based index into consentSteps.
     */
    public int currentStep = -1;
    /**
     * Created in onCreate before the intent is read, and released and set to null in onDestroy.
     */
    public PrefsStore consentManager = null;

    /**
     * Reads the application name.
     */
    private void readAppName() {
        if (getIntent() != null) {
            appName = getIntent().getStringExtra(EXTRA_APP_NAME);
        }
    }

    /**
     * Reads the application package name.
     */
    private void readAppPackage() {
        if (getIntent() != null) {
            appPackage = getIntent().getStringExtra(EXTRA_APP_PACKAGE);
        }
    }

    /**
     * Reads the consent items.
     */
    private void readConsentItems() {
        // Starting with empty lists means that with no intent, the getters and the step logic work
        // on zero items instead of null.
        consentItems = new ArrayList<>();
        consentSteps = new ArrayList<>();

        if (getIntent() != null) {

            consentItems = getIntent().getParcelableArrayListExtra(EXTRA_CONSENT_ITEMS);
            // One step fragment is built per item, in the same order. These instances are reused
            // every time a step is shown again.
            for (GDPRConsentItem consentItem : consentItems) {
                ConsentStepFragment step = new ConsentStepFragment();
                step.setConsentItem(consentItem);
                consentSteps.add(step);
            }
        }
        // Loading here needs consentManager, so onCreate must create it before calling
        // readConsentItems.
        initConsentItems();
    }

    /**
     * Reads the global privacy policy URL
     */
    private void readGlobalPrivacyUrl() {
        if (getIntent() != null) {
            globalPrivacyUrl = getIntent().getStringExtra(EXTRA_GLOBAL_PRIVACY_URL);

        }
    }

    /**
     * Chooses the start screen of the application.
     */
    private void chooseStartScreen() {
        // The modify screen is used only if the caller passed isSetup true and the store also
        // records setup as done; any other case starts the flow from the beginning.
        if (getIntent() != null) {
            // Check if already setup and go straight to modification screen.
            if (getIntent().getBooleanExtra(EXTRA_IS_SETUP, false) && consentManager.isSetupDone()) {

                // Check if user is underage.
                if (consentManager.isUnderage()) {
                    // The warning dialog sits over the age screen, so both appear together.
                    showAgeWarningDialog();
                    showAgeFragment();
                } else {
                    showModifyFragment();
                }

            } else {
                // Show the first screen
                showBeginFragment();
            }
        } else {

            // Show the first screen
            showBeginFragment();
        }
    }

    /*
    * Shows a warning dialog about the user's age
    * */
    private void showAgeWarningDialog() {
        AlertDialog alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // This button has an empty listener, so clicking it only dismisses the dialog and leaves
        // the user on the age screen.
        builder.setPositiveButton(R.string.gdpr_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // This button ends the activity through finishWithDecline, returning consentGiven false.
        builder.setNegativeButton(R.string.gdpr_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishWithDecline();
            }
        });
        // With cancel disabled, back or an outside touch cannot dismiss the dialog; one of the two
        // buttons must be chosen.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.gdpr_age_warning_title));
        builder.setMessage(getString(R.string.gdpr_age_warning_desc));
        alert = builder.create();
        // The anonymous listener needs a final variable, and alert is reassigned after its null
        // initialiser, so a final copy is made.
        final AlertDialog finalAlert = alert;
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons are looked up in onShow because AlertDialog creates its buttons only
                // when the dialog is shown.
                finalAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDarkGDPR));
                finalAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDarkGDPR));
            }
        });
        alert.show();
    }

    // GDPR Functions

    /**
     * Shows the next step in the series.
     */
    public void showNextStep() {
        // With 3 steps, currentStep 1 moves to step 2, and currentStep 2 goes to the summary. With
        // 0 steps and currentStep -1, isLastStep is already true, so the summary opens directly.
        if (!isLastStep()) {
            showConsentStep(currentStep + 1);
        } else {
            showSummaryFragment();
        }
    }

    /**
     * Initializes consent items from the consent manager.
     */
    public void initConsentItems() {
        // Each item reads its own saved state from the store; an empty item list loads nothing.
        for (GDPRConsentItem consentItem : getConsentItems()) {
            consentItem.load(getConsentManager());
        }
    }

    /**
     * The user confirmed being old enough: clears the underage flag and opens the given consent
     * step, as the age screen's adult button does.
     */
    public void onAgeConfirmed(int step) {
        getConsentManager().setUnderage(false);
        showConsentStep(step);
    }

    /**
     * Opens the age fragment
     */
    public void showAgeFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The same pattern repeats in every show method below: build a new fragment, store it in
        // its field, replace the container, and push onto the back stack so super.onBackPressed
        // restores the previous screen.
        FragmentManager manager = getSupportFragmentManager();

        ageFragment = new AgeFragment();

        // The tag identifies the fragment in the manager; addToBackStack(null) records the
        // transaction without a name.
        manager.beginTransaction()
                .replace(R.id.gdpr_content, ageFragment, "GDPRAgeF")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the beginning fragment.
     */
    public void showBeginFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        beginFragment = new BeginFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, beginFragment, "GDPRBeginF")
                .addToBackStack(null)
                .commit();
    }

    /*
   * Opens the delete fragment
   * */
    public void showDeleteFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        deleteFragment = new DeleteFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, deleteFragment, "GDPRDeleteF")
                .addToBackStack(null)
                .commit();
    }

    /*
    * Opens the consent display fragment
    * */
    public void showConsentDisplayFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        consentViewFragment = new ConsentViewFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, consentViewFragment, "GDPRConsentDisplayF")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the download fragment
     */
    public void showDownloadFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        downloadFragment = new DownloadFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, downloadFragment, "GDPRDownloadF")
                .addToBackStack(null)
                .commit();
    }

    /*
    * Opens the consent fragment
    * */
    public void showConsentFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        consentFragment = new ConsentFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, consentFragment, "GDPRConsentF")
                .addToBackStack(null)
                .commit();
    }

    /*
    * Opens the review consents fragment
    * */
    public void showReviewFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        reviewFragment = new ReviewFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, reviewFragment, "GDPRReviewF")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the modify fragment
     */
    public void showModifyFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        modifyFragment = new ModifyFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, modifyFragment, "GDPRModifyF")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the summary fragment
     */
    public void showSummaryFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        summaryFragment = new SummaryFragment();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, summaryFragment, "GDPRSummaryF")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Updates the subtitle with 1 greater than the last step.
     */
    public void updateNextStepSubtitle() {
        // Turns the 0-based index into a 1-based label: currentStep 0 of 3 items gives "Privacy
        // 1/3".
        setSubtitle(formatStepLabel(currentStep + 1));
    }

    /**
     * Saves the consent modification timestamps
     */
    public void saveConsentTimestamps() {
        // Whole seconds since the epoch; every item gets the same value, so one save marks them
        // all with one modification time.
        long ts = System.currentTimeMillis() / 1000;
        for (GDPRConsentItem item : getConsentItems()) {
            item.timestamp = ts;
            // Each item writes itself to the store together with the new timestamp.
            item.save(getConsentManager());
        }
    }

    public void setSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * Shows a toast on the main thread with the given text.
     *
     * @param text The text of the toast to show.
     */
    public void showToast(final String text) {

        // Posting to the UI thread lets showToast be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(GDPRMainActivity.this, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Creates format: Privacy i/max
     *
     * @param step The current fragment (page) number.
     * @return The user-friendly string.
     */
    public String formatStepLabel(int step) {
        // No bounds check: 0 gives "Privacy 0/n", and a step above the count is printed as is.
        return "Privacy " + step + "/" + consentSteps.size();
    }

    /**
     * Shows the fragment to edit a consent item.
     */
    public void showEditFragment(int itemIndex) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        editFragment = new ConsentEditFragment();
        // itemIndex must be a valid index into consentItems, or ArrayList.get throws
        // IndexOutOfBoundsException.
        editFragment.setConsentItem(getConsentItems().get(itemIndex));
        manager.beginTransaction()
                .replace(R.id.gdpr_content, editFragment, "GDPRCEditF")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the given consent step, if it exists.
     *
     * @param step The index of the consent step to show.
     */
    public void showConsentStep(int step) {
        // Indexes at or past the end are ignored without any change. A negative index passes this
        // check and makes get throw.
        if (step >= consentSteps.size()) return;

        // currentStep changes before the transaction, so it already names the new step when the
        // fragment appears.
        currentStep = step;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();

        manager.beginTransaction()
                .replace(R.id.gdpr_content, consentSteps.get(step), "GDPRConsentStepF" + step)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Clears the topmost open screen and goes back; finishes when nothing is open.
        if (editFragment != null) {
            editFragment = null;
            super.onBackPressed();
        } else if (deleteFragment != null) {
            deleteFragment = null;
            super.onBackPressed();
        } else if (downloadFragment != null) {
            downloadFragment = null;
            super.onBackPressed();
        } else if (reviewFragment != null) {
            reviewFragment = null;
            super.onBackPressed();
        } else if (consentViewFragment != null) {
            consentViewFragment = null;
            super.onBackPressed();
        } else if (summaryFragment != null) {
            summaryFragment = null;
            // Leaving the summary reveals the last step again, so currentStep moves to the last
            // index to match it.
            currentStep = consentSteps.size() - 1;
            super.onBackPressed();
        } else if (currentStep != -1) {
            // Each back press through the steps lowers the index. From step 0 it becomes -1, so
            // the next press is handled by the consentFragment branch.
            currentStep--;
            super.onBackPressed();
        } else if (consentFragment != null) {
            consentFragment = null;
            super.onBackPressed();
        } else if (ageFragment != null) {
            ageFragment = null;
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                super.onBackPressed();
            } else {
                finishCancelled();
            }
        } else {
            // Reached when no tracked screen is open. beginFragment and modifyFragment are not
            // checked above, so back from either one ends up here.
            finishCancelled();
        }
    }

    // Activity Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screens' fields, steps and items are not kept in the saved state, so a recreated
        // activity starts its flow again rather than restore screens that would lack them.
        super.onCreate(null);
        setContentView(R.layout.activity_gdprmain);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.gdpr_privacy_bar));
        }

        // Must be created before the read calls, because readConsentItems loads the items from it
        // and chooseStartScreen asks it about setup and age.
        consentManager = new PrefsStore(this);

        // Read and set up local variables.
        readAppName();
        readAppPackage();
        readGlobalPrivacyUrl();
        readConsentItems();

        // Runs last because it needs the store and the step list that were set up just above.
        chooseStartScreen();
    }

    @Override
    public void onDestroy() {
        if (consentManager != null) {
            consentManager.release();
            // Setting the field to null stops a second onDestroy from releasing the store twice.
            consentManager = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up button takes the same path as the system back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns from the activity properly with failure to agree.
     */
    public void finishWithDecline() {
        Intent i = new Intent();
        i.putExtra(EXTRA_CONSENT_GIVEN, false);
        // The result is RESULT_OK with consentGiven false. This lets the caller tell an explicit
        // decline apart from RESULT_CANCELED.
        this.setResult(RESULT_OK, i);
        this.finish();
    }

    /**
     * Returns from the activity properly with agreement.
     */
    public void finishWithAgree() {
        Intent i = new Intent();
        i.putExtra(EXTRA_CONSENT_GIVEN, true);
        this.setResult(RESULT_OK, i);
        this.finish();
    }

    /**
     * Returns from the activity as cancelled.
     */
    public void finishCancelled() {
        // No data intent is attached, so the caller sees only the result code.
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    // Getters

    /**
     * Returns the name of the application being processed.
     *
     * @return The name of the app.
     */
    public String getAppName() {
        // Null if the intent lacked the app name extra.
        return appName;
    }

    /**
     * Returns the package name of the application being processed.
     *
     * @return The package name of the app.
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * Returns the consent items list.
     *
     * @return The list of collected consent items.
     */
    public ArrayList<GDPRConsentItem> getConsentItems() {
        // May be the empty list if there was no intent, or null if the intent lacked the items
        // extra.
        return consentItems;
    }

    /**
     * Returns the global privacy policy url link.
     *
     * @return The link to the global privacy policy page.
     */
    public String getGlobalPrivacyUrl() {
        return globalPrivacyUrl;
    }

    /**
     * Returns the consent manager.
     *
     * @return The local consent manager instance.
     */
    public PrefsStore getConsentManager() {
        return consentManager;
    }

    /**
     * Returns true if the last consent step is being used.
     */
    public boolean isLastStep() {
        // With zero steps, -1 equals size minus 1, so this returns true before any step is shown.
        return currentStep == consentSteps.size() - 1;
    }
}
