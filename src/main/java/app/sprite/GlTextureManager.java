/*
 * Provides the OpenGL ES implementation of the texture manager. createTexture builds a GlTexture,
 * and dispatch registers it in the shared textures map. The loaders create a texture only if the
 * key is absent, allocate a GL name, upload a decoded ARGB_8888 bitmap or an ETC1 stream, and
 * record a TextureSource so that reload can rebuild the texture later. init must run once with a
 * current GL context to read the device limits and fill the free unit stack, and bindAll attaches
 * textures to units for drawing.
 */
package app.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.core.Engine;
import app.sprite.source.TextureSource;

import static android.opengl.GLES20.GL_MAX_TEXTURE_IMAGE_UNITS;
import static android.opengl.GLES20.GL_MAX_TEXTURE_SIZE;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGetIntegerv;

public class GlTextureManager extends TextureManager {

    /**
     * Filled at index 0 by queryGlLimits during init, and set to null by clear.
     */
    public GlLimits limits = null;
    /**
     * Set once init has run, so repeated init calls neither query again nor push the units a
     * second time.
     */
    public boolean initialized = false;

    public GlTextureManager(Context context, Engine engine) {
        super(context, engine);
        limits = new GlLimits();
        initialized = false;
    }

    /**
     * Needs a current GL context, and glGetIntegerv writes each limit into element 0 of the given
     * array.
     */
    private void queryGlLimits() {
        glGetIntegerv(GL_MAX_TEXTURE_SIZE, limits.maxTextureSize, 0);
        glGetIntegerv(GL_MAX_TEXTURE_IMAGE_UNITS, limits.maxTextureUnits, 0);
    }
    private void fillUnitStack() {
        // Pushes 0 up to the unit limit minus one, so with 16 units the stack holds 0 to 15 and
        // pop yields 15 first.
        for(int i = 0; i < limits.maxTextureUnits[0]; i++)
            freeUnits.push(i);
    }

    /**
     * Rebuilds a texture from its recorded source under a freshly allocated GL name. Type 0
     * decodes a drawable resource, type 1 streams an ETC1 asset and type 2 decodes a bitmap asset,
     * while -1 or any other value returns false. For bitmaps, isPremultiplied chooses the
     * mipmapped upload when true and the nearest-filtered one when false.
     */
    @Override
    public boolean reload(Texture texture) {
        if(texture.getSource() == null) return false;

        TextureSource source = texture.getSource();

        if( source.getSourceType() == -1) return false;

        // drawable resource
        if( source.getSourceType() == 0 ) {

            // allocate writes a new name into ids[0] before the upload, which then binds that
            // name.
            texture.allocate();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the decoded bitmap at its stored pixel size instead of scaling
            // it to the screen density.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), source.getResourceId(), options);
            if(source.isPremultiplied()) texture.uploadMipmap(bitmap);
            else texture.uploadBitmap(bitmap);
            // glTexImage2D copies the pixels into GL, so the bitmap can be recycled right after
            // the upload.
            bitmap.recycle();
            return true;
        }
        // ETC1 asset
        else if( source.getSourceType() == 1 ) {
            texture.allocate();
            try {
                InputStream is = context.getAssets().open(source.getPath());
                // uploadEtc1 closes the stream itself.
                texture.uploadEtc1(is);
            } catch (IOException e) { return false; }
            return true;
        }
        // bitmap asset
        else if( source.getSourceType() == 2 ) {
            texture.allocate();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try {
                InputStream instream = context.getAssets().open(source.getPath());
                bitmap = BitmapFactory.decodeStream(instream);
                instream.close();
            } catch (IOException e) { return false; }
            if(source.isPremultiplied()) texture.uploadMipmap(bitmap);
            else texture.uploadBitmap(bitmap);
            bitmap.recycle();
            return true;
        }
        return false;
    }

    /**
     * Creates and names an empty GL texture with no pixels and no source. It returns null when the
     * key is already registered, because createTexture refuses existing keys.
     */
    @Override
    public Texture loadTexture(String key) {
        Texture texture = createTexture(key);
        if(texture == null) return null;
        texture.allocate();
        return texture;
    }

    /**
     * Returns the texture already under key, or else loads the asset whose path is key, uploads it
     * mipmapped and records key as its stream path. On an IOException the entry that createTexture
     * registered is removed, so a later call tries again instead of finding an empty texture.
     */
    @Override
    public Texture loadOrGetAsset(String key) {
        Texture texture = getTexture(key);
        if(texture == null) {
            texture = createTexture(key);
            if (texture == null) return null;
            texture.allocate();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                InputStream instream = context.getAssets().open(key);
                Bitmap bitmap = BitmapFactory.decodeStream(instream);
                instream.close();
                texture.uploadMipmap(bitmap);
                bitmap.recycle();
            } catch (IOException e) {
                textures.remove(key);
                return null;
            }
            TextureSource source = new TextureSource();
            source.setStreamPath(key);
            texture.setSource(source);
        }
        return texture;
    }
    /**
     * Builds a GlTexture labelled with key and registers it through dispatch, which files it in
     * textures under getLabel(); no GL name is allocated here. It returns null for a key already
     * in use, so callers look up getTexture first to reuse existing textures.
     */
    @Override
    public Texture createTexture(String key) {
        Texture texture = getTexture(key);
        if(texture != null) return null;
        GlTexture gstexture = new GlTexture();
        gstexture.setLabel(key);
        dispatch(gstexture);
        return gstexture;
    }

    /**
     * Must run on a thread with a current GL context, and the flag turns later calls into no-ops.
     */
    @Override
    public void init() {
        if(initialized) return;
        queryGlLimits();
        fillUnitStack();
        initialized = true;
    }

    /**
     * Replaces the pixels of the texture under key with a mipmapped bitmap from the asset at path,
     * without allocating, so that texture must already hold a GL name. It returns false for an
     * unknown key or an unreadable asset, and in that case the source is left unchanged.
     */
    @Override
    public boolean loadInto(String key, String path) {
        Texture texture = getTexture(key);
        if(texture == null) return false;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try {
            InputStream instream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(instream);
            instream.close();
        } catch (IOException e) { return false; }
        texture.uploadMipmap(bitmap);
        bitmap.recycle();

        TextureSource source = new TextureSource();
        source.setStreamPath(path);
        texture.setSource(source);
        return true;
    }

    /**
     * Works like loadOrGetAsset but with a separate key and asset path; an existing key returns
     * its texture without reading path at all.
     */
    @Override
    public Texture loadAssetTexture(String key, String path) {
        Texture texture = getTexture(key);
        if(texture == null) {
            texture = createTexture(key);
            if (texture == null) return null;
            texture.allocate();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                InputStream instream = context.getAssets().open(path);
                Bitmap bitmap = BitmapFactory.decodeStream(instream);
                instream.close();
                texture.uploadMipmap(bitmap);
                bitmap.recycle();
            } catch (IOException e) {
                textures.remove(key);
                return null;
            }
            TextureSource source = new TextureSource();
            source.setStreamPath(path);
            texture.setSource(source);
        }
        return texture;
    }

    /**
     * Loads a drawable with nearest filtering and no mipmaps, and marks the source as not
     * premultiplied so that reload repeats the same uploadBitmap path. The source is set before
     * decoding, unlike in the mipmapped loaders.
     */
    @Override
    public Texture loadResourceTexture(String key, int drawableId) {
        Texture texture = getTexture(key);
        if(texture == null) {
            texture = createTexture(key);
            if (texture == null) return null;
            texture.allocate();
            TextureSource source = new TextureSource();
            source.setResource(drawableId);
            source.setPremultiplied(false);
            texture.setSource(source);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
            texture.uploadBitmap(bitmap);
            bitmap.recycle();
        }
        return texture;
    }
    /**
     * Decodes the named drawable into an existing texture as a mipmapped upload and records the
     * resource id as its source; no GL name is allocated here.
     */
    @Override
    public boolean fillDrawable(Texture texture, String name) {
        // getIdentifier returns 0 when no drawable has that name, which ends the call with false.
        int drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if(drawableId == 0) return false;
        if(texture == null) return false;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        texture.uploadMipmap(bitmap);
        bitmap.recycle();
        TextureSource source = new TextureSource();
        source.setResource(drawableId);
        texture.setSource(source);
        return true;
    }

    /**
     * Mipmapped counterpart of loadResourceTexture; premultiplied keeps the TextureSource default,
     * and that value decides which upload path reload takes.
     */
    @Override
    public Texture loadResource(String key, int drawableId) {
        Texture texture = getTexture(key);
        if(texture == null) {
            texture = createTexture(key);
            if (texture == null) return null;
            texture.allocate();
            TextureSource source = new TextureSource();
            source.setResource(drawableId);
            texture.setSource(source);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
            texture.uploadMipmap(bitmap);
            bitmap.recycle();
        }
        return texture;
    }

    /**
     * Does the same as loadInto but takes the texture directly instead of looking it up by key.
     */
    @Override
    public boolean fillAsset(Texture texture, String path) {
        if(texture == null) return false;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try {
            InputStream instream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(instream);
            instream.close();
        } catch (IOException e) { return false; }
        texture.uploadMipmap(bitmap);
        bitmap.recycle();
        TextureSource source = new TextureSource();
        source.setStreamPath(path);
        texture.setSource(source);
        return true;
    }


    /**
     * Creates a texture from an ETC1 asset at path under key, or returns the existing one. Only an
     * IOException from opening the asset removes the new entry, because uploadEtc1 handles its own
     * read errors and closes the stream.
     */
    @Override
    public Texture loadAssetFile(String key, String path) {
        Texture texture = getTexture(key);
        if(texture == null) {
            texture = createTexture(key);
            if (texture == null) return null;
            texture.allocate();
            InputStream is;
            try { is = context.getAssets().open(path); texture.uploadEtc1(is); }
            catch (IOException e) {
                textures.remove(key);
                return null;
            }
            TextureSource source = new TextureSource();
            source.setAssetPath(path);
            texture.setSource(source);
        }
        return texture;
    }

    /**
     * Does the same as loadAssetFile, using the asset path as the key as well.
     */
    @Override
    public Texture loadAsset(String path) {
        Texture texture = getTexture(path);
        if(texture == null) {
            texture = createTexture(path);
            if (texture == null) return null;
            texture.allocate();
            InputStream is;
            try { is = context.getAssets().open(path); texture.uploadEtc1(is); }
            catch (IOException e) { textures.remove(path); return null; }
            TextureSource source = new TextureSource();
            source.setAssetPath(path);
            texture.setSource(source);
        }
        return texture;
    }

    @Override
    public boolean reloadResource(Texture texture, int resourceId) {
        // 0 is the value getIdentifier returns for a missing resource, so it is rejected.
        if(resourceId == 0) return false;
        if(texture == null) return false;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        texture.uploadMipmap(bitmap);
        bitmap.recycle();
        TextureSource source = new TextureSource();
        source.setResource(resourceId);
        texture.setSource(source);
        return true;
    }

    /**
     * Streams an ETC1 asset into the texture's existing GL name and records path as its asset
     * source.
     */
    @Override
    public boolean reloadAsset(Texture texture, String path) {
        if(texture == null) return false;
        try { InputStream is = context.getAssets().open(path); texture.uploadEtc1(is); }
        catch (IOException e) { return false; }
        TextureSource source = new TextureSource();
        source.setAssetPath(path);
        texture.setSource(source);
        return true;
    }



    @Override
    public void clear() {
        // super.clear nulls textures and freeUnits, so after this every method that touches
        // textures, freeUnits or limits throws a NullPointerException and the manager cannot be
        // used again.
        super.clear();
        limits = null;
    }

    /**
     * Binds each binding's texture on its unit; for example, unit 3 selects GL_TEXTURE3 before
     * glBindTexture. A null list counts as success, a null texture is logged and leaves that
     * unit's previous binding in place, and the result is always true.
     */
    @Override
    public boolean bindAll(List<TextureBinding> bindings) {
        if(bindings == null) return true;
        for(int i = 0; i < bindings.size(); i++) {
            TextureBinding binding = bindings.get(i);
            glActiveTexture(GL_TEXTURE0 + binding.unit);
            Texture texture = binding.texture;
            if(texture != null)
                glBindTexture(GL_TEXTURE_2D, texture.getId());
            else { Log.e("Error!", "ERR"); }
        }
        return true;
    }
}
