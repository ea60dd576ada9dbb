package gdpr.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.consent.adapter.ConsentItemRegistry;
import app.gdpr.prefs.PrefsStore;
import gdpr.consent.state.ConsentState;
import gdpr.consent.state.ConsentStateProvider;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.activity.GDPRMainActivity;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

/**
 * Manages the consent items, the consent state and the consent screen.
 */
public class ConsentManager {
    public PrefsStore storage;
    public ConsentItemRegistry registry;

    /** Filter for the list of consent items to show. */
    public String consentFilter = "";
    /** Global privacy URL. */
    public String globalPrivacyUrl = "";
    /** App package. */
    public String appPackage = "";
    /** App name. */
    public String appName = "";
    /** Loaded consent state. */
    public ConsentState state = null;

    public ConsentManager(Context context) {
        // Attach to the store for checking or saving new consent-related information.
        storage = new PrefsStore(context);
        registry = new ConsentItemRegistry(context);
        // "ALL" makes the registry load every known item until setConsentFilter changes it.
        consentFilter = "ALL";

        // Load the consent state.
        state = ConsentStateProvider.load(context);
    }

    /**
     * Find a consent item by its key.
     *
     * @param key Matching item key.
     * @return The matching consent item, or null if none matches.
     * @see GDPRConsentItem#key
     */
    public GDPRConsentItem findItem(String key) {
        // Rebuilds the items and reloads them from storage on every lookup, so the answer reflects
        // the latest stored choices.
        ArrayList<GDPRConsentItem> items = getConsentItems();
        for (GDPRConsentItem consentItem: items) {
            // Keys match regardless of case; a null key never matches and returns null.
            if (consentItem.key.equalsIgnoreCase(key)) { return consentItem; }
        }
        return null;
    }

    /**
     * Check if the app can collect personal information data.
     *
     * @param key Key to search.
     * @return Whether or not the item can collect data.
     */
    public boolean isConsentGiven(String key) {
        GDPRConsentItem item = findItem(key);
        // An unknown key counts as no consent.
        return item != null && item.isAgreed();
    }

    /**
     * Set the app name.
     *
     * @param appName Human-readable app name to use. Displayed on GUI.
     */
    public void setAppName(String appName) { this.appName = appName; }

    /**
     * @return Whether GDPR applies.
     */
    public boolean isGdprApplicable() { return state.gdprApplies; }

    /**
     * @return True if the user has opted out.
     */
    public boolean isOptedOut() { return state.optedOut; }
    /**
     * Set the global privacy URL for consent data.
     *
     * @param url URL to use.
     */
    public void setGlobalPrivacyUrl(String url) { globalPrivacyUrl = url; }

    /**
     * Check whether consent applies and the setup has been done.
     *
     * @return True if consent applies and the setup is done.
     */
    public boolean hasConsentStatus() { return (isGdprApplicable() || isOptedOut()) && storage.isSetupDone(); }

    /**
     * Check whether the consent screen still has to be shown.
     *
     * @return True if consent applies and the setup is not done yet.
     */
    public boolean needsConsentPrompt() {
        // Once setup is done the prompt is never shown again, whatever the state says.
        if (storage.isSetupDone()) { return false; }
        return isGdprApplicable() || isOptedOut();
    }

    /**
     * Get the storage manager associated with the consent manager.
     * @return Preferences storage for this consent manager.
     */
    public PrefsStore getStorage() {
        return storage;
    }

    /**
     * Set the app package.
     *
     * @param appPackage App package.
     */
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Set the consent item filter, e.g. "ALL" or keys separated by '|'.
     *
     * @param consentFilter Item filter string to use.
     */
    public void setConsentFilter(String consentFilter) {
        this.consentFilter = consentFilter;
    }

    /**
     * Get the list of consent items.
     *
     * @return List of consent items to show to the user.
     */
    public ArrayList<GDPRConsentItem> getConsentItems() {
        // ALWAYS build a list of current consent items.
        registry.loadItems(this.consentFilter);
        ArrayList<GDPRConsentItem> items = registry.getItems();

        // Also go ahead and reload the items from storage.
        for (GDPRConsentItem ci: items) { ci.load(storage); }
        return items;
    }

    /**
     * Get the consent item registry.
     */
    public ConsentItemRegistry getRegistry() {
        return registry;
    }

    /**
     * Create the Intent for the consent Activity using data from this class.
     * @param activity Host activity. Non-null.
     */
    private Intent buildIntent(Activity activity) {
        Intent thisIntent = new Intent(activity, GDPRMainActivity.class);
        // Passes the setup flag so the consent screen can tell a first run from a later visit.
        thisIntent.putExtra("isSetup", storage.isSetupDone());
        // These items are built fresh without loading stored choices, unlike getConsentItems.
        registry.loadItems(consentFilter);
        thisIntent.putParcelableArrayListExtra("consentItems", registry.getItems());
        thisIntent.putExtra("globalPrivacyURL", globalPrivacyUrl);
        thisIntent.putExtra("appPackage", appPackage);
        thisIntent.putExtra("appName", appName);
        return thisIntent;
    }

    /**
     * Launch the main consent form.
     *
     * @param activity Activity that starts the consent form.
     */
    public void launchConsent(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    /**
     * Launch the main consent form for a result.
     *
     * @param activity Activity that starts the consent form.
     * @param requestCode Request code to use.
     */
    public void launchConsentForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(buildIntent(activity), requestCode);
    }

    /**
     * Release resources.
     */
    public void release() {
        // After release, any method that uses storage or registry fails with a null reference.
        if (storage != null) { storage.release(); storage = null; }
        if (registry != null) { registry.release(); registry = null; }
    }
}
