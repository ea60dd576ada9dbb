/*
 * GLSurfaceView that requests an OpenGL ES 2.0 context, choosing its EGL config from the
 * application's shared ColorConfig. It then builds an Engine and an AppRenderer and ties the
 * engine's start and stop to resume and pause. Both constructors run the same setup, but the
 * renderer is attached only when initRenderer is given a Screen, which also becomes the touch
 * listener.
 */
package net.garvilia.tyche.core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.core.AppRenderer;
import app.core.Engine;
import app.gl.config.ColorConfig;
import app.gl.config.EglConfigChooser;
import app.screen.Screen;

public class TCBaseGLSurfaceView extends GLSurfaceView {

	public Context	context		= null;
	public Engine	engine		= null;
	public AppRenderer renderer	= null;


	public EglConfigChooser configChooser=null;


	public TCBaseGLSurfaceView(Context context) {
		super(context);
		// In a layout editor preview, setup is skipped and engine and renderer stay null.
		if (isInEditMode())return;
		this.context	= context;
		// The application must be a TCBaseApplication, or this cast throws ClassCastException.
		ColorConfig ColorConfig = ((TCBaseApplication)context.getApplicationContext()).getAppComponent();
		configChooser = new EglConfigChooser(ColorConfig);

		int r=2;
		setEGLContextClientVersion(r);

	 	setEGLConfigChooser(configChooser);
		// The holder's pixel format is set only when the chooser reports a value other than -666.
		if ( configChooser.getFormat() != -666 ){
			getHolder().setFormat(configChooser.getFormat());
		}

		engine	= new Engine( context );
		engine.createModules( context );

		renderer	= new AppRenderer(context, engine);

		engine.setGlView( this );
	}


	public TCBaseGLSurfaceView(Context context , AttributeSet attributeSet) {
		super(context, attributeSet );
		if (isInEditMode())return;
		this.context	= context;

		ColorConfig ColorConfig = ((TCBaseApplication)context.getApplicationContext()).getAppComponent();
		configChooser = new EglConfigChooser(ColorConfig);

		setEGLContextClientVersion(2);

		setEGLConfigChooser(configChooser);
		if ( configChooser.getFormat() != -666 ){
			getHolder().setFormat(configChooser.getFormat());
		}

		engine	= new Engine( context );

		engine.createModules( context );

		renderer	= new AppRenderer(context, engine);

		engine.setGlView( this );

	}

	public boolean initRenderer(Screen screen){
		renderer.touchListener = screen;
		this.setOnTouchListener(screen);
		// GLSurfaceView accepts setRenderer only once, so initRenderer must not be called twice.
		setRenderer(renderer);
		return true;
	}

	public Engine getEngine(){
		return this.engine;
	}



	public AppRenderer getRenderer(){
		return this.renderer;
	}

	@Override
	public void onPause() {
		// The engine stops before the GL thread pauses and starts only after it resumes. After
		// releaseEngine, both steps are skipped.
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
