package app.ui2.font;

import android.content.Context;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;
import app.sprite.Texture;
import app.sprite.TextureBinding;

import java.util.HashMap;

/**
 * The engine's font store: bitmap fonts kept by face name, with a count of the views using each.
 * A font stays in the store for every later view; its page textures are loaded when it is prepared.
 */
public class FontManager extends EngineModule {
	public HashMap<String, BitmapFont> fonts;
	public HashMap<String, Integer> users;

	public FontManager(Context context, Engine engine) {
		super(context, engine);
		fonts = new HashMap<String, BitmapFont>();
		users = new HashMap<String, Integer>();
	}

	public BitmapFont getFont(String name) {
		return fonts.get(name);
	}

	/**
	 * A new empty font stored under name, or null when the name is taken.
	 */
	public BitmapFont create(String name) {
		if (getFont(name) != null)
			return null;
		BitmapFont font = new BitmapFont();
		font.setLabel(name);
		dispatch(font);
		return font;
	}

	/**
	 * Keeps the font created under name in the store, as it stands.
	 */
	public void register(String name) {
		BitmapFont font = getFont(name);
		if (font != null)
			dispatch(font);
	}

	/**
	 * Loads the page images of the named font (drawables named after the page files) and binds
	 * each page on the texture unit of its id. False when the font is unknown or a page is missing.
	 */
	public boolean prepareFont(String name) {
		BitmapFont font = getFont(name);
		if (font == null)
			return false;
		if (font.isReady())
			return true;
		TextureBinding[] bindings = new TextureBinding[font.pages.size()];
		for (int i = 0; i < font.pages.size(); i++) {
			FontPage page = font.pages.get(i);
			Texture texture = engine.getTextureManager().getTexture(page.file);
			if (texture == null)
				texture = engine.getTextureManager().loadDrawable(page.file, page.file);
			if (texture == null)
				return false;
			bindings[i] = new TextureBinding(texture, page.id);
		}
		font.setTexture(bindings);
		return true;
	}

	/**
	 * Counts one more view using the named font and makes sure its pages are loaded.
	 */
	public boolean retainFont(String name) {
		if (getFont(name) == null)
			return false;
		Integer count = users.get(name);
		users.put(name, count == null ? 1 : count + 1);
		return prepareFont(name);
	}

	@Override
	public void dispatch(Label label) {
		if (BitmapFont.class.isAssignableFrom(label.getClass()))
			fonts.put(label.getLabel(), (BitmapFont) label);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void clear() {
		super.clear();
		fonts.clear();
		users.clear();
	}
}
