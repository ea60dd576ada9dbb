package app.ui2.font;

/**
 * One glyph of a bitmap font: its rectangle on the page image, the pen offsets and the advance,
 * all in font pixels.
 */
public class FontChar {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int xoffset;
	public int yoffset;
	public int xadvance;
	public int page;
}
