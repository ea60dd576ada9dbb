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
import app.ui2.sound.SoundSystem;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns every subsystem and routes GL callbacks to them; the mode must be set before createModules.
 */
public class Engine {
	public static boolean verbose;

	public Context context;
	public SceneRegistry objectManager = null;
	public TextureManager inputHandler = null;
	public SoundSystem soundSystem = null;
	public ShaderManager physicsSystem = null;
	public BufferRenderer network = null;
	public SceneManager camera = null;
	public ScreenManager renderer = null;
	public AudioPlayer clock = null;
	public ResourceManager particles = null;
	public ConnectionManager scene = null;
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
		if (renderer != null)
			renderer.renderCurrentScreen(gl);
	}

	/**
	 * 
	 * @return the opengl mode being used
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * @return the soundSystem
	 */
	public SoundSystem getSoundSystem() {
		return soundSystem;
	}

	/**
	 * @return the objectManager
	 */
	public SceneRegistry getObjectManager() {
		return objectManager;
	}

	/**
	 * 
	 * @return the profiler
	 */
	public Profiler getProfiler() {
		return this.profiler;
	}

	/**
	 * @return the scene
	 */
	public ConnectionManager getScene() {
		return scene;
	}

	/**
	 * @return the storage
	 */
	public AndroidPlatform getStorage() {
		return storage;
	}

	/**
	 * @return the network
	 */
	public BufferRenderer getNetwork() {
		return network;
	}

	/**
	 * @return the particles
	 */
	public ResourceManager getParticles() {
		return particles;
	}

	/**
	 * @return the camera
	 */
	public SceneManager getCamera() {
		return camera;
	}

	/**
	 * @return the renderer
	 */
	public ScreenManager getRenderer() {
		return renderer;
	}

	/**
	 * @return the physicsSystem
	 */
	public ShaderManager getPhysicsSystem() {
		return physicsSystem;
	}

	/**
	 * @return the inputHandler
	 */
	public TextureManager getInputHandler() {
		return inputHandler;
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
		if (clock != null)
			clock.onPause();

		if (objectManager != null)
			objectManager.onPause();

		if (inputHandler != null)
			inputHandler.onPause();

		if (physicsSystem != null)
			physicsSystem.onPause();

		if (camera != null)
			camera.onPause();

		if (renderer != null)
			renderer.onPause();

		if (particles != null)
			particles.onPause();

		if (network != null)
			network.onPause();

		if (storage != null)
			storage.onPause();

		if (soundSystem != null)
			soundSystem.onPause();

		if (hud != null)
			hud.onPause();

		if (scene != null)
			scene.onPause();

		// Cleared after every present module has been called.
		this.active = false;
	}

	/**
	 * start all the engine modules.
	 */
	public void start() {
		if (clock != null)
			clock.onResume();

		if (objectManager != null)
			objectManager.onResume();

		if (inputHandler != null)
			inputHandler.onResume();

		if (physicsSystem != null)
			physicsSystem.onResume();

		if (camera != null)
			camera.onResume();

		if (renderer != null)
			renderer.onResume();

		if (particles != null)
			particles.onResume();

		if (storage != null)
			storage.onResume();

		if (network != null)
			network.onResume();

		if (soundSystem != null)
			soundSystem.onResume();

		if (hud != null)
			hud.onResume();

		if (scene != null)
			scene.onResume();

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
		if (renderer != null)
			renderer.advanceScreen();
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
		if (renderer != null) {

			// The first frame after a context change re-activates all screens once, then clears
			// the flag.
			if (isPaused()) {
				/* if currently paused upon activating again */
				renderer.activateAll();
				setPaused(false);
			}
			// Drawing happens only when a ScreenManager exists; with none, the frame only
			// reindexes the HUD.
			renderer.render(gl);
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
	 * @return the clock
	 */
	public AudioPlayer getClock() {
		return clock;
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
			getInputHandler().init();
		} else {
			getInputHandler().init();
			getPhysicsSystem().resetCurrentProgram();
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
			objectManager = new DefaultSceneRegistry(context, this);
			inputHandler = new GlTextureManager(context, this);
			physicsSystem = new Gles20ShaderManager(context, this);
			network = new Gles2Renderer(context, this);
		} else if (mode == MODE_GL30) {
			objectManager = new AltSceneRegistry(context, this);
			inputHandler = new AndroidTextureLoader(context, this);
			physicsSystem = new Gles30ShaderManager(context, this);
			network = new Gles3Renderer(context, this);
		}
		clock = new AudioPlayer(context, this);
		camera = new SceneManager(context, this);
		renderer = new ScreenManager(context, this);
		particles = new ResourceManager(context, this);
		// Replaces any storage module created earlier by getPreferences.
		storage = new AndroidPlatform(context, this);
		soundSystem = new SoundSystem(context, this);
		hud = new UiScreen(context, this);
		scene = new ConnectionManager(context, this);
	}

	/**
	 * release the game engine resources at shutdown.
	 */
	public void release() {

		// Cleared first so readers of active stop treating the engine as running while modules are
		// torn down.
		this.active = false;
		this.glView = null;

		if (clock != null)
			clock.clear();

		if (objectManager != null)
			objectManager.clear();

		if (inputHandler != null)
			inputHandler.clear();

		if (physicsSystem != null)
			physicsSystem.clear();

		if (camera != null)
			camera.clear();

		if (renderer != null)
			renderer.clear();

		if (particles != null)
			particles.clear();

		if (network != null)
			network.clear();

		if (storage != null)
			storage.clear();

		if (soundSystem != null)
			soundSystem.clear();

		if (hud != null)
			hud.clear();

		if (scene != null)
			scene.clear();
		
		// profiler is not null-checked, so a second release call throws NullPointerException.
		profiler.clear();
		profiler = null;

		// The references are dropped only after every clear call has finished, so modules can
		// still reach one another while clearing.
		objectManager = null;
		inputHandler = null;
		physicsSystem = null;
		camera = null;
		renderer = null;
		particles = null;
		storage = null;
		network = null;
		soundSystem = null;
		hud = null;
		scene = null;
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
		if (getParticles() == null)
			return null;
		return getParticles().findResource(filename);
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
