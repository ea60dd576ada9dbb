package app.render.props;

/**
 * Kind 0 colour; the no-argument form is opaque white (all channels 1).
 */
public class ColorProps extends BaseProps {
	
	public ColorProps() {
		this.kind = 0;
		this.red = 1f;
		this.green = 1f;
		this.blue = 1f;
		this.alpha = 1f;
	}
	
	public ColorProps(float red, float green, float blue, float alpha) {
		this.kind = 0;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
