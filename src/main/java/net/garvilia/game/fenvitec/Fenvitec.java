package net.garvilia.game.fenvitec;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Locale;

import app.consent.adapter.ConsentItemRegistry;
import app.core.Engine;
import app.menu.Game;
import app.menu.MenuScreen;
import app.menu.RateAppHelper;
import gdpr.consent.ConsentManager;
import net.garvilia.tyche.core.TCBaseActivity;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.core.TCBaseGLSurfaceView;

/**
 * The game's launcher activity: it hosts the GL view, the engine and the first screen.
 */
public class Fenvitec extends TCBaseActivity {

	/** True when the device's language is Italian: the texts then use their Italian variants. */
	public static boolean isItalian = false;

	/** True while the game is showing; gates the push service's refresh broadcast. */
	public static boolean n0 = false;

	public TCBaseGLSurfaceView view = null;
	public Engine engine = null;
	public MenuScreen menu = null;

	/**
	 * Creates the GL view with its engine, hands the engine to the application and the screens,
	 * and registers the menu as the first screen, which then takes the view's touches.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isItalian = Locale.getDefault().getLanguage().equals("it");

		view = new TCBaseGLSurfaceView(this);
		setContentView(view);
		engine = view.getEngine();
		((TCBaseApplication) getApplication()).setEngine(engine);
		Game.setEngine(engine);

		menu = new MenuScreen();
		engine.getRenderer().addScreen("menu", menu);
		view.initRenderer(menu);

		RateAppHelper.onAppLaunched(this);
		startConsentIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		n0 = true;
	}

	@Override
	protected void onPause() {
		n0 = false;
		view.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		view.releaseEngine();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return engine.getRenderer().dispatchKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return engine.getRenderer().dispatchKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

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
