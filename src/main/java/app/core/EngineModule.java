package app.core;

import android.content.Context;

/**
 * Engine subsystem that holds the context and engine and receives lifecycle calls.
 */
public abstract class EngineModule {
	public Context context;
	public Engine engine;

	public abstract void dispatch(Label label);

	/**
	 * called when the host is resumed.
	 */
	public abstract void onResume();

	/**
	 * called when the host is put on pause.
	 */
	public abstract void onPause();
	
	/**
	 * set the Activity context.
	 * @param context the context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * get the Activity context.
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	
	/**
	 * get the root engine.
	 * @return the engine
	 */
	public Engine getEngine() {
		return engine;
	}
	
	/**
	 * set the root engine.
	 * @param engine the engine
	 */
	public void setEngine(Engine engine) {
		this.engine = engine;
	}
	
	/**
	 * parameterized constructor.
	 * @param context activity context
	 * @param engine Engine instance
	 */
	public EngineModule(Context context, Engine engine) {
		// Goes through the setters, so subclass overrides of them run during construction.
		setContext(context);
		setEngine(engine);
	}
	
	/**
	 * release resources.
	 */
	public void clear() {
		// Drops both references; the module must not be used after this call.
		setContext(null);
		setEngine(null);
	}
}
