package app.render.props;

/**
 * Kind 0: the colour the screen is cleared to; the no-argument form
 * is opaque white (all channels 1).
 */
public class ClearProps extends BaseProps {
	
	public ClearProps() {
		this.kind = 0;
		this.red = 1f;
		this.green = 1f;
		this.blue = 1f;
		this.alpha = 1f;
	}
	
	public ClearProps(float red, float green, float blue, float alpha) {
		this.kind = 0;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
