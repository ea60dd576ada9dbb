package app.ui2.font;

/**
 * Extra advance, in font pixels, between the glyph first and the glyph second that follows it.
 */
public class FontKerning {
	public int first;
	public int second;
	public int amount;
}
