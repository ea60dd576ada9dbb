package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.Log;

import app.audio.AudioPlayer;
import app.connection.ConnectionManager;
import app.platform.AndroidPlatform;
import app.render2.BufferRenderer;
import app.render2.Gles2Renderer;
import app.render2.Gles3Renderer;
import app.res.stub.Profiler;
import app.resource.Resource;
import app.resource.ResourceManager;
import app.scene.AltSceneRegistry;
import app.scene.DefaultSceneRegistry;
import app.scene.SceneRegistry;
import app.scene2.SceneManager;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.res.shader.Gles20ShaderManager;
import app.res.shader.Gles30ShaderManager;
import app.res.shader.ShaderManager;
import app.sprite.AndroidTextureLoader;
import app.sprite.GlTextureManager;
import app.sprite.TextureManager;
import app.ui2.UiScreen;
import app.ui2.font.FontManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns every subsystem and routes GL callbacks to them; the mode must be set before createModules.
 */
public class Engine {
	public static boolean verbose;

	public Context context;
	public SceneRegistry sceneRegistry = null;
	public TextureManager textureManager = null;
	public FontManager fontManager = null;
	public ShaderManager shaderManager = null;
	public BufferRenderer bufferRenderer = null;
	public SceneManager sceneManager = null;
	public ScreenManager screenManager = null;
	public AudioPlayer audioPlayer = null;
	public ResourceManager resourceManager = null;
	public ConnectionManager connectionManager = null;
	public AndroidPlatform storage = null;
	public UiScreen hud = null;
	public GLSurfaceView glView = null;
	public int viewWidth = 0;
	public int viewHeight = 0;
	public GL10 gl = null;
	/**
	 * True after a new GL context is attached, until the next drawFrame reactivates the screens.
	 */
	public boolean paused = false;
	public Profiler profiler = null;
	/**
	 * Volatile because it is written from lifecycle calls and can be read on the GL thread.
	 */
	public volatile boolean active = false;
	public int mode = 1;

	public static final int MODE_GL20 = 1;
	public static final int MODE_GL30 = 2;

	/**
	 * 
	 * @param context the application context
	 */
	public Engine(Context context) {
		this.context = context;
		this.profiler = new Profiler(context, this);
		// Loads the native library at construction, so creating an Engine fails with
		// UnsatisfiedLinkError if the library is absent.
		System.loadLibrary("tychephysics");
	}
	
	/**
	 * 
	 * @param mode the OpenGL mode to use
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 
	 * @param gl the current active opengl context
	 */
	public void attachGl(GL10 gl) {
		this.gl = gl;
		// Marks the engine paused so the next drawFrame calls activateAll before rendering.
		this.setPaused(true);
	}

	/**
	 * 
	 * @param gl the current active opengl context
	 */
	public void initRenderer(GL10 gl) {
		if (hud != null)
			hud.detachViews();
		if (screenManager != null)
			screenManager.renderCurrentScreen(gl);
	}

	/**
	 * 
	 * @return the opengl mode being used
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * @return the fontManager
	 */
	public FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * @return the sceneRegistry
	 */
	public SceneRegistry getSceneRegistry() {
		return sceneRegistry;
	}

	/**
	 * 
	 * @return the profiler
	 */
	public Profiler getProfiler() {
		return this.profiler;
	}

	/**
	 * @return the connectionManager
	 */
	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * @return the storage
	 */
	public AndroidPlatform getStorage() {
		return storage;
	}

	/**
	 * @return the bufferRenderer
	 */
	public BufferRenderer getBufferRenderer() {
		return bufferRenderer;
	}

	/**
	 * @return the resourceManager
	 */
	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	/**
	 * @return the sceneManager
	 */
	public SceneManager getSceneManager() {
		return sceneManager;
	}

	/**
	 * @return the screenManager
	 */
	public ScreenManager getScreenManager() {
		return screenManager;
	}

	/**
	 * @return the shaderManager
	 */
	public ShaderManager getShaderManager() {
		return shaderManager;
	}

	/**
	 * @return the textureManager
	 */
	public TextureManager getTextureManager() {
		return textureManager;
	}

	/**
	 * @return the hud
	 */
	public UiScreen getHud() {
		return hud;
	}

	/**
	 * @return the viewHeight
	 */
	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * @return the viewWidth
	 */
	public int getViewWidth() {
		return viewWidth;
	}
	/**
	 * @return true if the engine is in paused state.
	 */
	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * 
	 * @return true if the engine is started and not paused.
	 */
	public boolean isActive() {
		return active;
	}
	/**
	 * stop all the engine modules.
	 */
	public void stop() {
		if (audioPlayer != null)
			audioPlayer.onPause();

		if (sceneRegistry != null)
			sceneRegistry.onPause();

		if (textureManager != null)
			textureManager.onPause();

		if (shaderManager != null)
			shaderManager.onPause();

		if (sceneManager != null)
			sceneManager.onPause();

		if (screenManager != null)
			screenManager.onPause();

		if (resourceManager != null)
			resourceManager.onPause();

		if (bufferRenderer != null)
			bufferRenderer.onPause();

		if (storage != null)
			storage.onPause();

		if (fontManager != null)
			fontManager.onPause();

		if (hud != null)
			hud.onPause();

		if (connectionManager != null)
			connectionManager.onPause();

		// Cleared after every present module has been called.
		this.active = false;
	}

	/**
	 * start all the engine modules.
	 */
	public void start() {
		if (audioPlayer != null)
			audioPlayer.onResume();

		if (sceneRegistry != null)
			sceneRegistry.onResume();

		if (textureManager != null)
			textureManager.onResume();

		if (shaderManager != null)
			shaderManager.onResume();

		if (sceneManager != null)
			sceneManager.onResume();

		if (screenManager != null)
			screenManager.onResume();

		if (resourceManager != null)
			resourceManager.onResume();

		if (storage != null)
			storage.onResume();

		if (bufferRenderer != null)
			bufferRenderer.onResume();

		if (fontManager != null)
			fontManager.onResume();

		if (hud != null)
			hud.onResume();

		if (connectionManager != null)
			connectionManager.onResume();

		// Set only after every present module has been called.
		this.active = true;
	}

	/**
	 * reindex the hud views and advance the current screen.
	 */
	public void onBackground() {
		if (hud != null) {
			hud.detachViews();
		}
		if (screenManager != null)
			screenManager.advanceScreen();
	}

	/**
	 * 
	 * @param glView the glsurfaceview
	 */
	public void setGlView(GLSurfaceView glView) {
		this.glView = glView;
	}

	/**
	 * draw the current frame.
	 * @param gl the opengl context
	 */
	public void drawFrame(GL10 gl) {
		if (hud != null) {
			hud.detachViews();
		}
		if (screenManager != null) {

			// The first frame after a context change re-activates all screens once, then clears
			// the flag.
			if (isPaused()) {
				/* if currently paused upon activating again */
				screenManager.activateAll();
				setPaused(false);
			}
			// Drawing happens only when a ScreenManager exists; with none, the frame only
			// reindexes the HUD.
			screenManager.render(gl);
		}
	}

	/**
	 * 
	 * @param listener the touch listener
	 */
	public void setTouchListener(Screen listener) {
		if (glView != null)
			glView.setOnTouchListener(listener);
	}

	/**
	 * 
	 * @return the audioPlayer
	 */
	public AudioPlayer getAudioPlayer() {
		return audioPlayer;
	}

	/**
	 * open the named preferences file.
	 * 
	 * @param name the name of the preferences file
	 * @return the SharedPreferences file
	 */

	public SharedPreferences getPreferences(String name) {
		if (this.context == null)
			return null;
		// Creates the storage module on demand, so preferences work before createModules runs.
		if (getStorage() == null) {
			storage = new AndroidPlatform(context, this);
		}
		return storage.openPreferences(name);
	}

	/**
	 * sets the opengl rendering context.
	 * 
	 * @param gl the opengl interface
	 */
	public void setGlContext(GL10 gl) {
		// On the first context the texture manager is only initialised. On a recreated context,
		// textures are reinitialised and the current shader program is reset, because objects from
		// the old context are no longer valid. Then the engine is paused so screens reactivate.
		if (this.gl == null) {
			this.gl = gl;
			// Throws NullPointerException if createModules has not run yet.
			getTextureManager().init();
		} else {
			getTextureManager().init();
			getShaderManager().resetCurrentProgram();
			this.gl = gl;
			setPaused(true);
		}
	}

	/**
	 * 
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	
	/**
	 * 
	 * @param value the paused state of the engine
	 */
	public void setPaused(boolean value) {
		this.paused = value;

	}

	/**
	 * 
	 * @param context the Android context
	 */
	public void createModules(Context context) {
		// Only modes 1 and 2 create the GL-dependent modules; any other value leaves those four
		// fields null while the rest are still built.
		if (mode == MODE_GL20) {
			sceneRegistry = new DefaultSceneRegistry(context, this);
			textureManager = new GlTextureManager(context, this);
			shaderManager = new Gles20ShaderManager(context, this);
			bufferRenderer = new Gles2Renderer(context, this);
		} else if (mode == MODE_GL30) {
			sceneRegistry = new AltSceneRegistry(context, this);
			textureManager = new AndroidTextureLoader(context, this);
			shaderManager = new Gles30ShaderManager(context, this);
			bufferRenderer = new Gles3Renderer(context, this);
		}
		audioPlayer = new AudioPlayer(context, this);
		sceneManager = new SceneManager(context, this);
		screenManager = new ScreenManager(context, this);
		resourceManager = new ResourceManager(context, this);
		// Replaces any storage module created earlier by getPreferences.
		storage = new AndroidPlatform(context, this);
		fontManager = new FontManager(context, this);
		hud = new UiScreen(context, this);
		connectionManager = new ConnectionManager(context, this);
	}

	/**
	 * release the game engine resources at shutdown.
	 */
	public void release() {

		// Cleared first so readers of active stop treating the engine as running while modules are
		// torn down.
		this.active = false;
		this.glView = null;

		if (audioPlayer != null)
			audioPlayer.clear();

		if (sceneRegistry != null)
			sceneRegistry.clear();

		if (textureManager != null)
			textureManager.clear();

		if (shaderManager != null)
			shaderManager.clear();

		if (sceneManager != null)
			sceneManager.clear();

		if (screenManager != null)
			screenManager.clear();

		if (resourceManager != null)
			resourceManager.clear();

		if (bufferRenderer != null)
			bufferRenderer.clear();

		if (storage != null)
			storage.clear();

		if (fontManager != null)
			fontManager.clear();

		if (hud != null)
			hud.clear();

		if (connectionManager != null)
			connectionManager.clear();
		
		// profiler is not null-checked, so a second release call throws NullPointerException.
		profiler.clear();
		profiler = null;

		// The references are dropped only after every clear call has finished, so modules can
		// still reach one another while clearing.
		sceneRegistry = null;
		textureManager = null;
		shaderManager = null;
		sceneManager = null;
		screenManager = null;
		resourceManager = null;
		storage = null;
		bufferRenderer = null;
		fontManager = null;
		hud = null;
		connectionManager = null;
		profiler = null;
	}

	/**
	 * look up a resource by name.
	 * 
	 * @param filename the resource name
	 * @return the resource
	 */
	public Resource loadTexture(String filename) {
		// Returns null when the resource manager is absent, as before createModules or after
		// release.
		if (getResourceManager() == null)
			return null;
		return getResourceManager().findResource(filename);
	}

	/**
	 * 
	 * @param tag the tag
	 * @param log the log message
	 */
	public static void logError(String tag, String log) {
		Log.e(tag, log);
	}


	/**
	 * set the view size info.
	 * 
	 * @param width the view width
	 * @param height the view height
	 */
	public void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}
}
