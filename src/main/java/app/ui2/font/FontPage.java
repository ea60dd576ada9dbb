package app.ui2.font;

/**
 * A page image of a bitmap font: its id and the base name of its image file.
 */
public class FontPage {
	public int id;
	public String file;
}
