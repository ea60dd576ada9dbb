package app.core;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.screen.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Bridges the GLSurfaceView callbacks, which arrive on the GL thread, to the Engine.
 */
public class AppRenderer implements GLSurfaceView.Renderer {

	public Engine engine = null;
	public Screen touchListener = null;

	/**
	 * this is the main App renderer that handles the render loop and can route events
	 * relying on the Engine to do all the work.
	 * @param context
	 */
	public AppRenderer(Context context, Engine engine) {
		this.engine = engine;
	}

	@Override
	public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
		if (engine != null)
			engine.drawFrame(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 pGL, int width, int height) {
		// Passes the new surface width and height to the listener before the engine stores them.
		if (touchListener != null) {
			touchListener.onSurfaceChanged(width, height);
		}
		// engine is not null-checked here, unlike the other callbacks.
		engine.setViewSize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 pconfig, EGLConfig pGL) {
		// Called again whenever the surface is recreated; Engine.setGlContext tells a first call
		// from a repeat.
		if (engine != null)
			engine.setGlContext(pconfig);
		Thread thread = Thread.currentThread();
		// Raises the GL thread to the highest Java priority, 10.
		thread.setPriority(10); // MAX_PRIORITY
	}
}
