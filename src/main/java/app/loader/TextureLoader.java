package app.loader;

/**
 * Has no behaviour beyond AssetLoader.
 */
public class TextureLoader extends AssetLoader {
}
