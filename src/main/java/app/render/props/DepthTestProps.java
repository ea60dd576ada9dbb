package app.render.props;

/**
 * Kind 1: depth testing on (index 1) or off; the default index is 1.
 */
public class DepthTestProps extends BaseProps {

	public DepthTestProps() {
		this.kind = 1;
		this.index = 1;
	}
	
	public DepthTestProps(int index) {
		this.kind = 1;
		this.index = index;
	}
}
