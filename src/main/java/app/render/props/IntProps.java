/*
 * Fixes kind at 6 and stores the int value in the float red field.
 */
package app.render.props;

public class IntProps extends BaseProps {

	public IntProps() {
		this.kind = 6;
		this.index = 0;
		this.red = 0;
	}
	
	public IntProps(int index, int value) {
		this.kind = 6;
		this.index = index;
		this.red = value;
	}
}
