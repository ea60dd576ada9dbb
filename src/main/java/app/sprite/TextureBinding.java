/*
 * Pairs a texture with the unit index that bindAll activates for it.
 */
package app.sprite;

public class TextureBinding {

    public Texture texture = null;
    public int unit;

    public TextureBinding(Texture texture, int unit) {
        this.texture = texture;
        this.unit = unit;
    }
}
