package gdpr.consent.state;

import android.content.Context;

/**
 * Gives the consent state the ConsentManager works with. Nothing stores a state of its own, so
 * every load gives the defaults: GDPR applies and the user has not opted out.
 */
public class ConsentStateProvider {

    public static ConsentState load(Context context) {
        return new ConsentState();
    }
}
