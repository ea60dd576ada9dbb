/*
 * Picks an EGL frame-buffer configuration for a GLSurfaceView, aiming at the colour, alpha, depth
 * and stencil sizes held in a ColorConfig. chooseConfig asks EGL for every configuration that
 * meets the fixed minimum request in attributes. selectConfig then filters and scores those
 * configurations against spec and records the winner's sizes in chosen. getFormat turns chosen
 * into an Android PixelFormat constant, so it gives a real format only after a selection has
 * succeeded.
 */
package app.gl.config;

import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	public static final boolean debug = true;
	/**
	 * Target sizes; selectConfig reads its fields, so this must be non-null before chooseConfig
	 * runs.
	 */
	public ColorConfig spec = null;
	/**
	 * Sizes of the configuration selectConfig picked; stays null until some configuration passes
	 * the filter.
	 */
	public ColorConfig chosen = null;

	public EglConfigChooser(ColorConfig config) {
		spec = config;
	}


	public static String tag = "EGLview";

	private void logConfigs(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		int numConfigs = configs.length;
		Log.w(tag, String.format("%d configurations", numConfigs));
		for (int i = 0; i < numConfigs; i++) {
			Log.w(tag, String.format("Configuration %d:\n", i));
			logConfigAttribs(egl, display, configs[i]);
		}
	}

	/**
	 * Skips configurations with less alpha, stencil or depth than spec and returns the first one
	 * whose red, green and blue sizes equal spec exactly. Otherwise it keeps the configuration
	 * whose colour channels fall shortest of spec in total bits; bits above spec cost nothing.
	 * Returns null when every configuration is skipped or the array is empty.
	 */
	public EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		EGLConfig config = null;

		// With spec 8/8/8 the shortfall is at most 24, so the first configuration past the filter
		// replaces this starting value.
		int match_value = 1000;
		int d = 0, t = 0, p = 0, r = 0, g = 0, b = 0;
		for (EGLConfig c : configs) {
			// A failed query reads as 0, so a configuration whose depth cannot be read fails the
			// depth check whenever spec.depthSize is above 0.
			d = getConfigAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE, 0);
			t = getConfigAttrib(egl, display, c, EGL10.EGL_STENCIL_SIZE, 0);
			p = getConfigAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);
			r = getConfigAttrib(egl, display, c, EGL10.EGL_RED_SIZE, 0);
			g = getConfigAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
			b = getConfigAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE, 0);


			if( p < spec.alphaSize || t < spec.stencilSize || d < spec.depthSize ) {
				continue;
			}

			// An exact colour match ends the search at once, even though its alpha, depth and
			// stencil may exceed spec.
			if(r == spec.redSize && b == spec.blueSize && g == spec.greenSize) {
				config = c;
				logConfigAttribs(egl, display, config);
				chosen = new ColorConfig(r,g,b,p,d,t);
				return config;
			} 

			// penalty: how many bits the colour channels fall short of the spec
			int m = 0;

			if ( r < spec.redSize ) {
				m += (spec.redSize-r);
			}

			if ( g < spec.greenSize ) {
				m += (spec.greenSize-g);
			}

			if ( b < spec.blueSize ) {
				m += (spec.blueSize-b);
			}

			// Strict less-than keeps the earlier configuration on a tie. Example with spec 8/8/8:
			// a 5/6/5 configuration scores 3+2+3 = 8 and a 4/4/4 one scores 12, so 5/6/5 wins.
			if (m < match_value) {
				match_value = m;
				config = c;
				chosen = new ColorConfig(r,g,b,p,d,t);
			}
		}
		if(config != null) {
			logConfigAttribs(egl, display, config);
		} else { 
			Log.e(tag,"NULL CONFIG");
		}
		return config;
	}


	/**
	 * Calls eglChooseConfig twice: first with a null array to count the matches, then with an
	 * array of that size to fetch them. Throws IllegalArgumentException if either call fails or
	 * nothing matches.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{

		// Find out how many configurations suit our purpose
		int[] numConfigs = new int[1];
		if (!egl.eglChooseConfig(display, attributes, null, 0, numConfigs)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}


		// Read all of the configuration that suit our purpose

		int numConfigsRequested = numConfigs[0];

		if (numConfigsRequested <= 0) {
			throw new IllegalArgumentException("No configs match");
		}

		EGLConfig[] configs = new EGLConfig[numConfigsRequested];
		if(!egl.eglChooseConfig(display, attributes, configs, numConfigsRequested, numConfigs)) {
			throw new IllegalArgumentException("data eglChooseConfig failed");
		}

		return selectConfig(egl, display, configs);
	}

	/**
	 * Reads through the shared valueBuffer and returns the value at once; returns defaultValue
	 * when EGL reports failure.
	 */
	private int getConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attribute, int defaultValue) {
		
		if (egl.eglGetConfigAttrib(display, config, attribute, valueBuffer)) {
			return valueBuffer[0];
		}
		
		return defaultValue;
	}

	private void logConfigAttribs(EGL10 egl, EGLDisplay display,
			EGLConfig config) {

			// Must stay parallel to names, with the same length and order, because index i of each
			// array is paired when logging.
			int[] attributes = {EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
				EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE,
				EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL,
				EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
				EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID,
				EGL10.EGL_NATIVE_VISUAL_TYPE, 0x3030 /* EGL_PRESERVED_RESOURCES */, EGL10.EGL_SAMPLES,
				EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE,
				EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE,
				EGL10.EGL_TRANSPARENT_BLUE_VALUE,
				EGL14.EGL_BIND_TO_TEXTURE_RGB, EGL14.EGL_BIND_TO_TEXTURE_RGBA,
				EGL14.EGL_MIN_SWAP_INTERVAL, EGL14.EGL_MAX_SWAP_INTERVAL,
				EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE,
				EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE,
				EGL14.EGL_CONFORMANT
			};
			String[] names = {"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE",
				"EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE",
				"EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT",
				"EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE",
				"EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES",
				"EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE",
				"EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE",
				"EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA",
				"EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL",
				"EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
				"EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE",
				"EGL_CONFORMANT"
			};

			int[] value = new int[1];

			for (int i = 0; i < attributes.length; i++) {
				int attribute = attributes[i];
				String name = names[i];
				// Attributes that cannot be read are skipped without a log line.
				if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
					Log.w(tag, String.format("  %s: %d\n", name,value[0]));
				} else {
					// drain the EGL error queue
					while (egl.eglGetError() != EGL10.EGL_SUCCESS)
						;
				}
			}
		
		}

		/**
		 * Scratch array reused by every getConfigAttrib call.
		 */
		public int valueBuffer[] = new int[1];


		/**
		 * Minimum request for eglChooseConfig as key-value pairs: at least 4 bits per colour
		 * channel, 16 depth bits, any alpha and OpenGL ES 2 rendering. EGL_NONE ends the list.
		 */
		public int[] attributes = {
				EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4,
				EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};

		/**
		 * Returns -666 when nothing was chosen or the sizes fit none of the cases. Only the 8/8/8
		 * case looks at alpha, giving RGBA_8888 for alpha 8 and RGB_888 for any other alpha; 5/5/5
		 * and 4/4/4 give RGBA_5551 and RGBA_4444 whatever alpha is.
		 */
		public int getFormat () {
			if(chosen == null) { return -666; }

			if(chosen.redSize == 8 && chosen.greenSize == 8 && chosen.blueSize == 8  ) {
				if(chosen.alphaSize == 8) {
					return PixelFormat.RGBA_8888;
				} else { return PixelFormat.RGB_888; }
			} else if(chosen.redSize == 5 && chosen.greenSize == 6 && chosen.blueSize == 5) {
				return PixelFormat.RGB_565;
			} else if(chosen.redSize == 5 && chosen.greenSize == 5 && chosen.blueSize == 5) {
				return PixelFormat.RGBA_5551;
			} else if(chosen.redSize == 4 && chosen.greenSize == 4 && chosen.blueSize == 4) {
				return PixelFormat.RGBA_4444;
			} else if(chosen.redSize == 3 && chosen.greenSize == 3 && chosen.blueSize == 2) {
				return PixelFormat.RGB_332;
			}

			return -666;	
		}

	}
