/*
 * GLSurfaceView that, before the usual setup, checks whether the device supports OpenGL ES 3.0 and
 * picks context version 3 or 2 from the result. The check uses a temporary EGL display: it asks
 * for an 8-bit RGBA config with ES3 rendering and tries to create a version-3 context on it. It
 * then destroys that context and terminates the display. The chosen version is kept in
 * glesVersion; when it is 3, the engine is put into mode 2. The renderer is attached later by
 * initRenderer, and the engine follows pause and resume until releaseEngine.
 */
package net.garvilia.tyche.core;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.core.AppRenderer;
import app.core.Engine;
import app.gl.config.ColorConfig;
import app.gl.config.EglConfigChooser;
import app.screen.Screen;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TCBaseGLSurfaceView30 extends GLSurfaceView {

	public Context	context		= null;
	public Engine	engine		= null;
	public AppRenderer renderer	= null;
	/**
	 * Stays -1 until a constructor stores 2 or 3, so it remains -1 in an editor preview.
	 */
	public int glesVersion = -1;

	public EglConfigChooser configChooser=null;

	public TCBaseGLSurfaceView30(Context context) {
		super(context);

		// Editor previews skip both the version check and the setup, leaving engine and renderer
		// null.
		if (isInEditMode())return;
		this.context	= context;
		ColorConfig ColorConfig = ((TCBaseApplication)context.getApplicationContext()).getAppComponent();
		configChooser = new EglConfigChooser(ColorConfig);

		boolean useES30 = false;

		// probe whether an OpenGL ES 3.0 config and context can be created
		EGL10 egl10 = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// If the default display cannot be got or initialized, the constructor throws instead of
		// falling back to ES 2.0.
		if (display == EGL10.EGL_NO_DISPLAY)
			throw new RuntimeException("eglGetDisplay failed ");

		int[] version = new int[2];
		if(egl10.eglInitialize(display, version) == false) {
			throw new RuntimeException("eglInitialize failed ");
		}

		EGLConfig[] configs = new EGLConfig[1];
		// This config serves the version check alone: ES3 renderability, 8 bits per colour
		// channel, no depth or stencil. The view's real config comes from configChooser.
		int[] configAttributes = {
				EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,

				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,

				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_NONE
		};
		int[] num_config = new int[1];
		EGLConfig config = null;
		// A failed choose call or zero matches leaves config null, which means ES 2.0.
		if (egl10.eglChooseConfig(display, configAttributes, configs, 1, num_config) && num_config[0] > 0) {
			config = configs[0];
		}

		if(config != null) {
			int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
			EGLContext eglContext = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
			// Only a context that was actually created counts as ES 3.0 support. It is destroyed
			// at once, since GLSurfaceView makes its own later.
			if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
				useES30 = true;
				egl10.eglDestroyContext(display, eglContext);
			}
		}
		// The temporary display is terminated whether or not ES 3.0 was found.
		egl10.eglTerminate(display);

		if (useES30 == false) {
			setEGLContextClientVersion(2);
			setGLESVersion(2);
		} else {
			setEGLContextClientVersion(3);
			setGLESVersion(3);
		}

	 	setEGLConfigChooser(configChooser);
		if ( configChooser.getFormat() != -666 ){
			getHolder().setFormat(configChooser.getFormat());
		}

		engine	= new Engine( context );
		// Only an ES 3.0 result switches the engine to mode 2, and this is done before
		// createModules runs.
		if (useES30 == true) {
			engine.setMode( 2 );
		}
		engine.createModules( context );

		renderer	= new AppRenderer(context, engine);

		engine.setGlView( this );
	}


	public TCBaseGLSurfaceView30(Context context , AttributeSet attributeSet) {
		super(context, attributeSet );
		// Repeats the same version check and setup as the single-argument constructor.
		if (isInEditMode())return;
		this.context	= context;

		ColorConfig ColorConfig = ((TCBaseApplication)context.getApplicationContext()).getAppComponent();
		configChooser = new EglConfigChooser(ColorConfig);

		boolean useES30 = false;

		// probe whether an OpenGL ES 3.0 config and context can be created
		EGL10 egl10 = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (display == EGL10.EGL_NO_DISPLAY)
			throw new RuntimeException("eglGetDisplay failed ");

		int[] version = new int[2];
		if(egl10.eglInitialize(display, version) == false) {
			throw new RuntimeException("eglInitialize failed ");
		}

		EGLConfig[] configs = new EGLConfig[1];
		int[] configAttributes = {
				EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,

				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,

				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_NONE
		};
		int[] num_config = new int[1];
		EGLConfig config = null;
		if (egl10.eglChooseConfig(display, configAttributes, configs, 1, num_config) && num_config[0] > 0) {
			config = configs[0];
		}

		if(config != null) {
			int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
			EGLContext eglContext = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
			if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
				useES30 = true;
				egl10.eglDestroyContext(display, eglContext);
			}
		}
		egl10.eglTerminate(display);

		if (useES30 == false) {
			setEGLContextClientVersion(2);
			setGLESVersion(2);
		} else {
			setEGLContextClientVersion(3);
			setGLESVersion(3);
		}

		setEGLConfigChooser(configChooser);
		if ( configChooser.getFormat() != -666 ){
			getHolder().setFormat(configChooser.getFormat());
		}

		engine	= new Engine( context );
		if (useES30 == true) {
			engine.setMode( 2 );
		}

		engine.createModules( context );

		renderer	= new AppRenderer(context, engine);

		engine.setGlView( this );

	}

	public boolean initRenderer(Screen screen){
		renderer.touchListener = screen;
		this.setOnTouchListener(screen);
		// setRenderer is accepted only once per view, so this method must not be called twice.
		setRenderer(renderer);
		return true;
	}

	public Engine getEngine(){
		return this.engine;
	}

	/**
	 * Gives 2 or 3 after a normal construction, or -1 for an editor preview.
	 */
	public int getGLESVersion(){
		return glesVersion;
	}

	public AppRenderer getRenderer(){
		return this.renderer;
	}

	@Override
	public void onPause() {
		// Same order as the base view: stop the engine before the GL thread pauses, and start it
		// only after resume.
		if ( this.engine != null ) {
			this.engine.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( this.engine != null ) {
			this.engine.start();
		}
	}

	public void setGLESVersion(int glesVersion){
		this.glesVersion = glesVersion;
	}

	public void setTouchListener ( Screen screen ) {
		this.setOnTouchListener(screen);
	}

	public void releaseEngine(){
		if ( this.engine != null ) {
			this.engine.release();
		}
		this.engine = null;
	}
}
