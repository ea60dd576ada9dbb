/*
 * Abstract GL texture that holds one name in ids[0] and the TextureSource that reload uses to
 * rebuild it. ids is a one-element array that reads 0 until allocate fills it. Subclasses supply
 * the allocation and the three upload paths.
 */
package app.sprite;

import android.graphics.Bitmap;

import java.io.InputStream;

import app.core.Label;
import app.sprite.source.TextureSource;

public abstract class Texture extends Label {
    public static final String TAG = "a";

    public boolean loaded = false;
    public int[] ids;
    public TextureSource source;

    public Texture() { ids = new int[1]; }

    public abstract boolean allocate();
    public abstract boolean uploadMipmap(Bitmap bitmap);
    public abstract boolean uploadBitmap(Bitmap bitmap);
    public abstract boolean uploadEtc1(InputStream is);

    public boolean bind() {
        return false;
    }

    public int getId() {
        return ids[0];
    }
    public void setSource(TextureSource src) { source = src; }
    public TextureSource getSource() { return source; }

}
