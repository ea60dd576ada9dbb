package app.render.props;

/**
 * Kind 4: a scissor rectangle relative to the camera, tied to an index; the default is opaque
 * white at index 0, with all four channels set.
 */
public class CameraScissorProps extends BaseProps {

	public CameraScissorProps() {
		this.kind = 4;
		this.index = 0;
		this.red = 1f;
		this.green = 1f;
		this.blue = 1f;
		this.alpha = 1f;
	}
	
	public CameraScissorProps(float red, float green, float blue, float alpha, int index) {
		this.kind = 4;
		this.index = index;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
