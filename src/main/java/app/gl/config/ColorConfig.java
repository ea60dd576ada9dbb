package app.gl.config;

/**
 * Colour, alpha, depth and stencil buffer sizes of an EGL configuration.
 * <p/>
 * The defaults are 8 bits per colour channel and alpha, a 16-bit depth buffer and no stencil buffer.
 *
 */
public class ColorConfig {

	public int redSize = 8;
	public int greenSize = 8;
	public int blueSize = 8;
	public int alphaSize = 8;
	public int depthSize = 16;
	public int stencilSize = 0;

	public ColorConfig(
			int r, int g, int b, int a, int d, int s) {
		redSize = r;
		greenSize = g;
		blueSize = b;
		alphaSize = a;
		depthSize = d;
		stencilSize = s;

	}//end ctor

	public ColorConfig() {
		redSize = 8;
		greenSize = 8;
		blueSize = 8;
		alphaSize = 8;
		depthSize = 16;
		stencilSize = 0;
	}

}//end class
