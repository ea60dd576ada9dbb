/*
 * Public fields hold a kind code starting at -1, an index and RGBA floats.
 */
package app.render.props;

public class BaseProps {
	public int kind = -1;
	public int index;
	public float red;
	public float green;
	public float blue;
	public float alpha;
}
