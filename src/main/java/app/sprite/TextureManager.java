/*
 * Keeps textures in a map keyed by string, and keeps a stack of free texture unit numbers.
 * dispatch routes engine labels into that map through register. Here the loaders and reload
 * methods only return null or false, and they do real work only when a subclass overrides them.
 * loadDrawable, loadDrawableTexture and reloadAll are built on those overridable calls.
 */
package app.sprite;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;

public class TextureManager extends EngineModule {
    public final static String TAG = "b";

    public HashMap<String, Texture> textures = null;
    public Stack<Integer> freeUnits = null;

    public TextureManager(Context context, Engine engine) {
        super(context, engine);
        textures = new HashMap<>();
        freeUnits = new Stack<>();
    }

    public void init() { }
    /**
     * HashMap.put replaces any texture already stored under that key.
     */
    public void register(String key, Texture texture) {
        textures.put(key, texture);
    }
    public Texture getTexture(String key) {
        return textures.get(key);
    }
    public Texture createTexture(String key) { return null; }
    public Texture loadOrGetAsset(String key) { return null; }
    public Texture loadAsset(String key) {
        return null;
    }
    public Texture loadResource(String key, int drawableId) {
        return null;
    }
    /**
     * Resolves a drawable name to its id, with 0 meaning not found, then hands the id to
     * loadResource; the key and the name are independent.
     */
    public Texture loadDrawable(String key, String name) {
        int drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if(drawableId == 0) return null;
        return loadResource(key, drawableId);
    }
    public Texture loadAssetFile(String key, String path) {
        return null;
    }
    public Texture loadAssetTexture(String key, String path) {
        return null;
    }
    public boolean loadInto(String key, String path) {
        return false;
    }
    public Texture loadResourceTexture(String key, int drawableId) {
        return null;
    }
    /**
     * Uses the same lookup as loadDrawable but routes the id to the nearest-filtered
     * loadResourceTexture.
     */
    public Texture loadDrawableTexture(String key, String name) {
        int drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if(drawableId == 0) return null;
        return loadResourceTexture(key, drawableId);
    }
    public Texture loadTexture(String key) {
        return null;
    }
    public boolean bindAll(List<TextureBinding> bindings) {
        return false;
    }
    /**
     * True when every binding's texture is one this manager holds.
     */
    public boolean containsAll(List<TextureBinding> bindings) {
        // containsValue scans the whole map for each binding, and an empty list returns true.
        for (TextureBinding binding : bindings) {
            if (!textures.containsValue(binding.texture)) return false;
        }
        return true;
    }

    /**
     * Only drops the map entry; the texture's GL name is left as it is.
     */
    public boolean removeTexture(String key) {
        Texture texture = textures.remove(key);
        return texture != null;
    }

    public boolean reload(Texture texture) {
        return false;
    }
    public boolean reloadResource(Texture texture, int resourceId) {
        return false;
    }
    public boolean fillDrawable(Texture texture, String name) {
        return false;
    }
    public boolean fillAsset(Texture texture, String path) {
        return false;
    }
    public boolean reloadAsset(Texture texture, String path) {
        return false;
    }

    /**
     * Calls reload on every registered texture and ignores each result.
     */
    public void reloadAll() {
        for(Texture texture : textures.values()) {
            reload(texture);
        }
    }

    @Override
    public void clear() {
        super.clear();
        // After clear both collections are null, so any later lookup or registration throws a
        // NullPointerException.
        textures = null;
        freeUnits = null;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void dispatch(Label label) {
        // Only labels whose class is Texture or a subclass of it are registered, keyed by
        // getLabel(); all other labels are ignored.
        if (Texture.class.isAssignableFrom(label.getClass())) {
            register(label.getLabel(), (Texture) label);
        }
    }
}
