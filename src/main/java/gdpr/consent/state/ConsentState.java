/*
 * Two flags whose defaults mean consent rules apply and there is no opt-out.
 */
package gdpr.consent.state;

public class ConsentState {
    public boolean gdprApplies = true;
    public boolean optedOut = false;
}
