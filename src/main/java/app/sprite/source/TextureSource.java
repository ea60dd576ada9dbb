/*
 * Records where a texture's pixels came from so reload can rebuild it: a resource id, an ETC1
 * asset path or a decoded asset stream path. Each setter sets sourceType along with its own data,
 * and leaves path or resourceId from earlier setters in place.
 */
package app.sprite.source;

public class TextureSource {

    public static final int RESOURCE = 0;
    public static final int ASSET = 1;
    public static final int ASSET_STREAM = 2;

    /**
     * A value of -1 means no setter has run yet, and reload rejects such a source.
     */
    public int sourceType = -1;
    public String path = "";
    public int resourceId = -1;
    public boolean deferred = false;
    /**
     * Defaults to true. reload uses uploadMipmap when this is true and uploadBitmap when it is
     * false.
     */
    public boolean premultiplied = true;

    public void setResource(int resourceId) {
        this.sourceType = RESOURCE;
        this.resourceId = resourceId;
    }

    public void setAssetPath(String path) {
        this.sourceType = ASSET;
        this.deferred = true;
        this.path = path;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public boolean isPremultiplied() {
        return this.premultiplied;
    }

    public boolean isDeferred() {
        return this.deferred;
    }

    public void setStreamPath(String path) {
        this.sourceType = ASSET_STREAM;
        this.deferred = false;
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setPremultiplied(boolean set) {
        this.premultiplied = set;
    }

    public int getResourceId() {
        return this.resourceId;
    }
}
