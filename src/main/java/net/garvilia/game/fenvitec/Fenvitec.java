package net.garvilia.game.fenvitec;

import app.consent.adapter.ConsentItemRegistry;
import gdpr.consent.ConsentManager;
import net.garvilia.tyche.core.TCBaseActivity;

/**
 * The game's launcher activity: it hosts the GL view, the engine and the first screen.
 */
public class Fenvitec extends TCBaseActivity {

	/** True when the device's language is Italian: the texts then use their Italian variants. */
	public static boolean isItalian = false;

	/** True while the game is showing; gates the push service's refresh broadcast. */
	public static boolean n0 = false;

	/**
	 * Starts the privacy consent screens over the game while the consent library still needs the
	 * user's answers (first run, or a required consent left declined).
	 */
	public void startConsentIfNeeded() {
		ConsentManager consentManager = new ConsentManager(this);
		consentManager.setAppName(getString(R.string.app_name));
		consentManager.setAppPackage(getPackageName());
		consentManager.setConsentFilter(ConsentItemRegistry.ADMOB_KEY + "|" + ConsentItemRegistry.ANALYTICS_KEY
				+ "|" + ConsentItemRegistry.FIREBASE_KEY + "|" + ConsentItemRegistry.MAPS_KEY);
		if (consentManager.needsConsentPrompt()) {
			consentManager.launchConsent(this);
		}
		consentManager.release();
	}

}
