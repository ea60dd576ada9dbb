package app.render.props;

/**
 * Kind 2: a scissor rectangle in pixels (x, y, width, height in the colour channels), on at
 * index 1; the default is opaque white at index 0.
 */
public class ScissorProps extends BaseProps {

	public ScissorProps() {
		this.kind = 2;
		this.index = 0;
		this.red = 1f;
		this.green = 1f;
		this.blue = 1f;
		this.alpha = 1F;
	}
	
	public ScissorProps(float red, float green, float blue, float alpha, int index) {
		this.kind = 2;
		this.index = index;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
