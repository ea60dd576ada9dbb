package app.ui2.font;

import app.core.Label;
import app.sprite.TextureBinding;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A bitmap font read from a BMFont description: metrics, glyphs, kerning pairs and pages. The page
 * textures are bound once the font store prepares the font; until then it is not ready.
 */
public class BitmapFont extends Label {
	public int size;
	public int lineHeight;
	public int base;
	public int pageWidth;
	public int pageHeight;
	public ArrayList<FontPage> pages = new ArrayList<FontPage>();
	public HashMap<Integer, FontChar> chars = new HashMap<Integer, FontChar>();
	public HashMap<Long, FontKerning> kernings = new HashMap<Long, FontKerning>();
	/**
	 * One binding per page, on the texture unit numbered like the page; null until prepared.
	 */
	public TextureBinding[] textures = null;

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getBase() {
		return base;
	}

	/**
	 * Size of the page images in pixels (scaleW, scaleH).
	 */
	public void setScale(int width, int height) {
		pageWidth = width;
		pageHeight = height;
	}

	public int getWidth() {
		return pageWidth;
	}

	public int getHeight() {
		return pageHeight;
	}

	public void addPage(FontPage page) {
		pages.add(page);
	}

	public void addChar(FontChar fontChar) {
		chars.put(fontChar.id, fontChar);
	}

	public void addKerning(FontKerning kerning) {
		kernings.put(pairKey(kerning.first, kerning.second), kerning);
	}

	/**
	 * The glyph for a character code, or null when the font has none.
	 */
	public FontChar getChar(int id) {
		return chars.get(id);
	}

	/**
	 * The kerning between first and the following second, or null when the pair has none.
	 */
	public FontKerning getKerning(int first, int second) {
		return kernings.get(pairKey(first, second));
	}

	public TextureBinding[] getTexture() {
		return textures;
	}

	public void setTexture(TextureBinding[] textures) {
		this.textures = textures;
	}

	/**
	 * True once every page has a texture.
	 */
	public boolean isReady() {
		if (textures == null || textures.length < pages.size())
			return false;
		for (int i = 0; i < textures.length; i++) {
			if (textures[i] == null || textures[i].texture == null)
				return false;
		}
		return true;
	}

	private static long pairKey(int first, int second) {
		return ((long) first << 32) | (second & 0xffffffffL);
	}
}
