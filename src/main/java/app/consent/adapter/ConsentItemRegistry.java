/*
 * Turns a filter string of item keys into a list of consent items, each filled with localized
 * texts and an icon from the app's resources plus a few fixed flags. loadItems splits the filter
 * and builds each item through createItem, keeping the result in a field that getItems returns.
 * release clears the context and the list, and after that createItem fails for any known key
 * because it reads the context.
 */
package app.consent.adapter;

import android.content.Context;

import net.garvilia.game.fenvitec.R;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

/**
 * Builds the consent items selected by a filter of item keys.
 */
public class ConsentItemRegistry {
    /**
     * createItem matches these keys case-sensitively, so a filter must spell them in capitals to
     * select an item.
     */
    public static final String ADMOB_KEY = "ADMOB", ANALYTICS_KEY = "ANALYTICS", FIREBASE_KEY = "FIREBASE", MAPS_KEY = "MAPS";
    public Context context;
    /**
     * Replaced by a new list on each loadItems call and set to null by release.
     */
    public ArrayList<GDPRConsentItem> items = new ArrayList<GDPRConsentItem>();

    public ConsentItemRegistry(Context context) {
        this.context = context;
    }

    /**
     * Builds a list of all known consent items.
     *
     * @return New list of consent items.
     */
    private ArrayList<GDPRConsentItem> buildAllItems() {
        // Holds all four items, in the order of the key constants.
        ArrayList<GDPRConsentItem> items = new ArrayList<GDPRConsentItem>();
        items.add(createItem(ADMOB_KEY));
        items.add(createItem(ANALYTICS_KEY));
        items.add(createItem(FIREBASE_KEY));
        items.add(createItem(MAPS_KEY));
        return items;
    }

    /**
     * Creates a new list of consent items given a list of item keys.
     *
     * @param itemsStr List of item keys separated by '|', or "ALL".
     */
    public void loadItems(String itemsStr) {
        // A fresh list on each call, so a list returned earlier by getItems is not changed by a
        // later load.
        items = new ArrayList<GDPRConsentItem>();
        // The bar is escaped because split takes a regular expression, where a bare bar means
        // alternation. An empty filter yields one empty token, which createItem does not know, so
        // the list stays empty; a null filter throws here.
        String[] cs = itemsStr.split("\\|");
        GDPRConsentItem consentItem;

        // ALL counts only as the sole token, in any letter case: "all" loads all four items, while
        // "ALL|MAPS" gives just the MAPS item, because ALL is not an item key.
        if ((cs.length == 1) && cs[0].equalsIgnoreCase("ALL")) {
            items.addAll(buildAllItems());
            return;
        }

        for (String c: cs) {
            // Unknown tokens give null and are skipped, and a key listed twice gives two separate
            // items; "ADMOB|FOO|MAPS" ends with two items.
            consentItem = createItem(c);
            if (consentItem != null) { items.add(consentItem); }
        }
    }

    /**
     * Gets the list of consent items as loaded by the registry.
     *
     * @return List of consent items.
     */
    public ArrayList<GDPRConsentItem> getItems() { return this.items; }

    /**
     * Create a consent item given a consent key.
     *
     * @return A new consent item, or null for an unknown key.
     */
    private GDPRConsentItem createItem(String consent) {
        // Stays null when no case matches, which is how loadItems knows to drop the token.
        GDPRConsentItem consentItem = null;

        // The four cases differ only in their resources and in three values: required is 1 only
        // for MAPS, enabledFlag is 1 only for FIREBASE, and message is non-empty only for ADMOB
        // and MAPS.
        switch (consent) {
            case ADMOB_KEY:
                consentItem = new GDPRConsentItem();
                consentItem.key = ADMOB_KEY;
                consentItem.title = context.getString(R.string.gdpr_consent_admob_name);
                consentItem.body = context.getString(R.string.gdpr_consent_admob_desc);
                consentItem.longDescription = context.getString(R.string.gdpr_consent_admob_long_desc);
                consentItem.privacyUrl = context.getString(R.string.gdpr_consent_admob_url);
                consentItem.agreeDescription = context.getString(R.string.gdpr_consent_admob_agree);
                consentItem.disagreeDescription = context.getString(R.string.gdpr_consent_admob_disagree);
                consentItem.required = 0;
                consentItem.label = context.getString(R.string.gdpr_consent_admob_deletedesc);
                consentItem.message = "https://myaccount.google.com/";
                consentItem.enabledFlag = 0;
                consentItem.iconId = R.drawable.admob;
                break;
            case ANALYTICS_KEY:
                consentItem = new GDPRConsentItem();
                consentItem.key = ANALYTICS_KEY;
                consentItem.title = context.getString(R.string.gdpr_consent_analytics_name);
                consentItem.body = context.getString(R.string.gdpr_consent_analytics_desc);
                consentItem.longDescription = context.getString(R.string.gdpr_consent_analytics_long_desc);
                consentItem.privacyUrl = context.getString(R.string.gdpr_consent_analytics_url);
                consentItem.agreeDescription = context.getString(R.string.gdpr_consent_analytics_agree);
                consentItem.disagreeDescription = context.getString(R.string.gdpr_consent_analytics_disagree);
                consentItem.required = 0;
                consentItem.label = context.getString(R.string.gdpr_consent_analytics_deletedesc);
                consentItem.message = "";
                consentItem.enabledFlag = 0;
                consentItem.iconId = R.drawable.analytics;
                break;
            case FIREBASE_KEY:
                consentItem = new GDPRConsentItem();
                consentItem.key = FIREBASE_KEY;
                consentItem.title = context.getString(R.string.gdpr_consent_firebase_name);
                consentItem.body = context.getString(R.string.gdpr_consent_firebase_desc);
                consentItem.longDescription = context.getString(R.string.gdpr_consent_firebase_long_desc);
                consentItem.privacyUrl = context.getString(R.string.gdpr_consent_firebase_url);
                consentItem.agreeDescription = context.getString(R.string.gdpr_consent_firebase_agree);
                consentItem.disagreeDescription = context.getString(R.string.gdpr_consent_firebase_disagree);
                consentItem.required = 0;
                consentItem.label = context.getString(R.string.gdpr_consent_firebase_deletedesc);
                consentItem.message = "";
                consentItem.enabledFlag = 1;
                consentItem.iconId = R.drawable.firebase;
                break;
            case MAPS_KEY:
                consentItem = new GDPRConsentItem();
                consentItem.key = MAPS_KEY;
                consentItem.title = context.getString(R.string.gdpr_consent_maps_name);
                consentItem.body = context.getString(R.string.gdpr_consent_maps_desc);
                consentItem.longDescription = context.getString(R.string.gdpr_consent_maps_long_desc);
                consentItem.privacyUrl = context.getString(R.string.gdpr_consent_maps_url);
                consentItem.agreeDescription = context.getString(R.string.gdpr_consent_maps_agree);
                consentItem.disagreeDescription = context.getString(R.string.gdpr_consent_maps_disagree);
                consentItem.required = 1;
                consentItem.label = context.getString(R.string.gdpr_consent_maps_deletedesc);
                consentItem.message = "https://myaccount.google.com/";
                consentItem.enabledFlag = 0;
                consentItem.iconId = R.drawable.maps;
                break;
        }

        return consentItem;
    }

    /**
     * Drop the references to the context and the consent items.
     */
    public void release() {
        // After this, getItems returns null until loadItems runs again, and loadItems throws for
        // any token that matches a key, since createItem reads the context.
        context = null;
        items = null;
    }
}
