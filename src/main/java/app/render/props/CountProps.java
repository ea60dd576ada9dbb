package app.render.props;

/**
 * Kind 5 property that carries only an index; the default index is 1.
 */
public class CountProps extends BaseProps {

	public CountProps() {
		this.kind = 5;
		this.index = 1;
	}
	
	public CountProps(int index) {
		this.kind = 5;
		this.index = index;
	}
}
