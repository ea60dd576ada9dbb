package app.render.props;

/**
 * Kind 1 property that carries only an index; the default index is 1.
 */
public class ToggleProps extends BaseProps {

	public ToggleProps() {
		this.kind = 1;
		this.index = 1;
	}
	
	public ToggleProps(int index) {
		this.kind = 1;
		this.index = index;
	}
}
