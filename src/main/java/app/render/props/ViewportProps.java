package app.render.props;

/**
 * Kind 3: a viewport (x, y, width, height in the colour channels), set at index 1; the default
 * is opaque white at index 0, with all four channels set.
 */
public class ViewportProps extends BaseProps {
	
	public ViewportProps() {
		this.kind = 3;
		this.index = 0;
		this.red = 1f;
		this.green = 1f;
		this.blue = 1f;
		this.alpha = 1f;
	}
	
	public ViewportProps(float red, float green, float blue, float alpha, int index) {
		this.kind = 3;
		this.index = index;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
