/*
 * Callbacks a consent row fires for learn-more and consent, keyed by item key.
 */
package app.consent.adapter;

public interface ConsentActionListener {
    public void onLearnMore(String key);
    public void onConsentGiven(String key);
}
