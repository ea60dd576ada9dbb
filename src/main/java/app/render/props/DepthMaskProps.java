package app.render.props;

/**
 * Kind 5: depth writes on (index 1) or off; the default index is 1.
 */
public class DepthMaskProps extends BaseProps {

	public DepthMaskProps() {
		this.kind = 5;
		this.index = 1;
	}
	
	public DepthMaskProps(int index) {
		this.kind = 5;
		this.index = index;
	}
}
