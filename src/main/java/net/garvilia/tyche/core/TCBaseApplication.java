/*
 * Application subclass that loads the libGDX natives and creates one shared ColorConfig at
 * startup, and holds an Engine set through setEngine.
 */
package net.garvilia.tyche.core;

import android.app.Application;
import android.content.Intent;

import com.badlogic.gdx.utils.GdxNativesLoader;

import app.core.Engine;
import app.gl.config.ColorConfig;

public class TCBaseApplication extends Application {

	public ColorConfig appComponent = null;
	public Engine engine = null;

	public void setEngine(Engine ngn) {
		this.engine = ngn;
	}

	public Engine getEngine(){
		return this.engine;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// libGDX's natives (camera frustum maths) are loaded once, at program start.
		GdxNativesLoader.load();
		// The GL views read this through getAppComponent in their constructors, so it must exist
		// before any view is built.
		appComponent = new ColorConfig();
	}
	public ColorConfig getAppComponent() {
		return appComponent;
	}

	/**
	 * Builds an intent for the given activity with action MAIN and category LAUNCHER.
	 */
	public Intent createLauncherIntent(Class<?> activityClass) {
		Intent lha = new Intent(this, activityClass);
		lha.setAction("android.intent.action.MAIN");
		lha.addCategory("android.intent.category.LAUNCHER");
		return lha;
	}
}
