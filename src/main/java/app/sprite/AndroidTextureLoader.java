/*
 * Loads Android images into GL textures and records where each one came from so it can be rebuilt
 * later. Bitmaps decoded from resources or assets go to uploadMipmap or uploadBitmap, and ETC1
 * assets are streamed to uploadEtc1. Each successful load stores a TextureSource that reload reads
 * back to repeat the same path. Named loads first look up the referent with getTexture and only
 * create, allocate and upload when nothing is found, while createTexture itself refuses existing
 * names. init must run with a GL context current, since it reads the driver limits and fills
 * freeUnits.
 */
package app.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import app.core.Engine;
import app.sprite.source.TextureSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AndroidTextureLoader extends TextureManager {

    public boolean initialized = false;
    public GlLimits glLimits = null;

    public AndroidTextureLoader(Context context, Engine engine) {
        super(context, engine);
        glLimits = new GlLimits();
        initialized = false;
    }

    /**
     * Each glGetIntegerv call writes its result into index 0 of the matching GlLimits array.
     */
    private void queryGlLimits() {
        GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, glLimits.maxTextureSize, 0);
        GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_IMAGE_UNITS, glLimits.maxTextureUnits, 0);
    }

    private void pushTextureUnits() {
        // Pushes unit indices 0 through the queried count minus one, so a limit of 16 gives 0..15.
        // Before queryGlLimits runs the count is 0 and nothing is pushed.
        for(int i = 0; i < glLimits.maxTextureUnits[0]; i++) freeUnits.push(i);
    }

    @Override
    public boolean reload(Texture texture) {
        if(texture.getSource() == null) return false;
        TextureSource src = texture.getSource();
        if(src.getSourceType() == -1) return false;
        if(src.getSourceType() == TextureSource.RESOURCE) {
            texture.allocate();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inScaled false keeps the resource at its stored pixel size instead of scaling it for
            // screen density, and ARGB_8888 asks for 32-bit pixels.
            opts.inScaled = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), src.getResourceId(), opts);
            // The premultiplied flag picks the upload call the original load used:
            // loadResourceTexture sets it false and uses uploadBitmap, while the other loaders
            // keep the default true and use uploadMipmap.
            if (src.isPremultiplied()) texture.uploadMipmap(bitmap);
            else texture.uploadBitmap(bitmap);
            bitmap.recycle();
            return true;
        }
        else if(src.getSourceType() == TextureSource.ASSET) {
            texture.allocate();
            try {
                // ASSET sources hold compressed ETC1 data, so the open stream is passed to
                // uploadEtc1 instead of being decoded into a Bitmap.
                texture.uploadEtc1(context.getAssets().open(src.getPath()));
                return true;
            }
            catch(IOException ex) {
                return false;
            }
        }
        else if(src.getSourceType() == TextureSource.ASSET_STREAM) {
            texture.allocate();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            // try-with-resources closes the asset stream once decoding is done, and the upload
            // runs after the stream is closed.
            try (InputStream in = context.getAssets().open(src.getPath())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            catch(IOException ex) {
                return false;
            }

            if(src.isPremultiplied()) texture.uploadMipmap(bitmap);
            else texture.uploadBitmap(bitmap);
            bitmap.recycle();
            return true;
        }

        return false;
    }

    @Override
    public Texture loadTexture(String referent) {
        // Creates and allocates a texture with no pixels and no source. Unlike the load methods,
        // it returns null when the referent already exists rather than returning the existing
        // texture.
        Texture texture = createTexture(referent);
        if(texture == null) return null;
        texture.allocate();
        return texture;
    }

    @Override
    public Texture loadOrGetAsset(String referent) {
        // Returns the existing texture for the referent. Otherwise it decodes the asset whose path
        // is the referent itself and uploads it with mipmaps.
        Texture texture = getTexture(referent);
        if (texture == null) {
            texture = createTexture(referent);
            if (texture == null) return null;
            texture.allocate();
            BitmapFactory.Options imgOptions = new BitmapFactory.Options();
            imgOptions.inScaled = false;
            imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap decodedImg;
            try (InputStream in = context.getAssets().open(referent)) {
                decodedImg = BitmapFactory.decodeStream(in);
                texture.uploadMipmap(decodedImg);
                decodedImg.recycle();
            }
            catch (IOException e) {
                // When the asset fails to open, the new texture is dropped from textures under its
                // referent before null is returned.
                textures.remove(referent);
                return null;
            }

            // The source is recorded only after a successful upload. It is stored as ASSET_STREAM,
            // so reload decodes the path again.
            TextureSource src = new TextureSource();
            src.setStreamPath(referent);
            texture.setSource(src);
        }

        return texture;
    }

    @Override
    public Texture createTexture(String referent) {
        // Returns null for a referent that getTexture already knows, which lets callers tell a
        // fresh texture from a duplicate. The new GlTexture is labelled with the referent and
        // handed to dispatch.
        Texture texture = getTexture(referent);
        if(texture != null) return null;
        texture = new GlTexture();
        texture.setLabel(referent);
        dispatch(texture);
        return texture;
    }

    // Queries the GL limits and fills the free texture unit stack once
    @Override
    public void init() {
        if(initialized) return;
        // queryGlLimits must come first because pushTextureUnits loops up to the queried unit
        // count.
        queryGlLimits();
        pushTextureUnits();
        initialized = true;
    }

    @Override
    public Texture loadResourceTexture(String referent, int id) {
        Texture texture = getTexture(referent);
        if(texture == null) {
            texture = createTexture(referent);
            if(texture == null) return null;
            texture.allocate();
            TextureSource src = new TextureSource();
            src.setResource(id);
            // Marked not premultiplied to match uploadBitmap below, so reload repeats the same
            // upload call.
            src.setPremultiplied(false);
            texture.setSource(src);
            BitmapFactory.Options imgOptions = new BitmapFactory.Options();
            imgOptions.inScaled = false;
            imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, imgOptions);
            texture.uploadBitmap(bitmap);
            bitmap.recycle();
        }

        return texture;
    }

    @Override
    public boolean loadInto(String referent, String pathToAsset) {
        // Replaces the pixels of an already named texture with a decoded asset, without calling
        // allocate, and rewrites its source as a stream path. Returns false if the name is unknown
        // or the asset cannot be opened.
        Texture texture = getTexture(referent);
        if(texture == null) return false;
        BitmapFactory.Options imgOptions = new BitmapFactory.Options();
        imgOptions.inScaled = false;
        imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decodedImg;
        try (InputStream in = context.getAssets().open(pathToAsset)) {
            decodedImg = BitmapFactory.decodeStream(in);
        }
        catch(IOException e) {
            return false;
        }

        texture.uploadMipmap(decodedImg);
        decodedImg.recycle();
        TextureSource src = new TextureSource();
        src.setStreamPath(pathToAsset);
        texture.setSource(src);
        return true;
    }

    @Override
    public boolean fillDrawable(Texture texture, String drawableReferent) {
        // getIdentifier looks up the drawable by name in this app's package and returns 0 when
        // none exists, which is checked before the texture.
        int drawableId = context.getResources().getIdentifier(drawableReferent, "drawable", context.getPackageName());
        if(drawableId == 0) return false;
        if(texture == null) return false;
        BitmapFactory.Options imgOptions = new BitmapFactory.Options();
        imgOptions.inScaled = false;
        imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decodedImg = BitmapFactory.decodeResource(context.getResources(), drawableId, imgOptions);
        texture.uploadMipmap(decodedImg);
        decodedImg.recycle();
        TextureSource src = new TextureSource();
        src.setResource(drawableId);
        texture.setSource(src);
        return true;
    }

    @Override
    public Texture loadAssetTexture(String referent, String pathToAsset) {
        // Follows the same flow as loadOrGetAsset, but takes the asset path separately from the
        // name the texture is kept under.
        Texture texture = getTexture(referent);
        if(texture == null) {
            texture = createTexture(referent);
            if(texture == null) return null;
            texture.allocate();
            BitmapFactory.Options imgOptions = new BitmapFactory.Options();
            imgOptions.inScaled = false;
            imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap decodedImg;
            try (InputStream in = context.getAssets().open(pathToAsset)) {
                decodedImg = BitmapFactory.decodeStream(in);
                texture.uploadMipmap(decodedImg);
                decodedImg.recycle();
            }
            catch(IOException e) {
                textures.remove(referent);
                return null;
            }
            TextureSource src = new TextureSource();
            src.setStreamPath(pathToAsset);
            texture.setSource(src);
        }

        return texture;
    }

    @Override
    public Texture loadResource(String referent, int id) {
        Texture texture = getTexture(referent);
        if(texture == null) {
            texture = createTexture(referent);
            if (texture == null) return null;
            texture.allocate();
            TextureSource src = new TextureSource();
            src.setResource(id);
            texture.setSource(src);
            BitmapFactory.Options imgOptions = new BitmapFactory.Options();
            imgOptions.inScaled = false;
            imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, imgOptions);
            texture.uploadMipmap(bitmap);
            bitmap.recycle();
        }

        return texture;
    }

    @Override
    public boolean fillAsset(Texture texture, String pathToAsset) {
        if (texture == null) return false;
        BitmapFactory.Options imgOptions = new BitmapFactory.Options();
        imgOptions.inScaled = false;
        imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decodedImg;
        try (InputStream in = context.getAssets().open(pathToAsset)) {
            decodedImg = BitmapFactory.decodeStream(in);
        }
        catch (IOException e) {
            return false;
        }

        texture.uploadMipmap(decodedImg);
        decodedImg.recycle();
        TextureSource src = new TextureSource();
        src.setStreamPath(pathToAsset);
        texture.setSource(src);
        return true;
    }

    /**
     * Loads an ETC1 asset under a name that can differ from its path. setAssetPath marks the
     * source ASSET and deferred.
     */
    public Texture loadAsset(String referent, String pathToAsset) {
        Texture texture = getTexture(referent);
        if (texture == null) {
            texture = createTexture(referent);
            if (texture == null) return null;
            texture.allocate();
            try {
                texture.uploadEtc1(context.getAssets().open(pathToAsset));
            }
            catch(IOException e) {
                textures.remove(referent);
                return null;
            }
            TextureSource src = new TextureSource();
            src.setAssetPath(pathToAsset);
            texture.setSource(src);
        }

        return texture;
    }

    @Override
    public Texture loadAsset(String referent) {
        Texture texture = getTexture(referent);
        if (texture == null) {
            texture = createTexture(referent);
            if (texture == null) return null;
            texture.allocate();
            try {
                texture.uploadEtc1(context.getAssets().open(referent));
            }
            catch(IOException e) {
                textures.remove(referent);
                return null;
            }
            TextureSource src = new TextureSource();
            src.setAssetPath(referent);
            texture.setSource(src);
        }

        return texture;
    }

    @Override
    public boolean reloadResource(Texture texture, int id) {
        if(id == 0) return false;
        if(texture == null) return false;
        BitmapFactory.Options imgOptions = new BitmapFactory.Options();
        imgOptions.inScaled = false;
        imgOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decodedImg = BitmapFactory.decodeResource(context.getResources(), id, imgOptions);
        texture.uploadMipmap(decodedImg);
        decodedImg.recycle();
        TextureSource src = new TextureSource();
        src.setResource(id);
        texture.setSource(src);
        return true;
    }

    @Override
    public boolean reloadAsset(Texture texture, String pathToAsset) {
        if(texture == null) return false;
        try {
            texture.uploadEtc1(context.getAssets().open(pathToAsset));
        }
        catch(IOException e) {
            return false;
        }

        TextureSource src = new TextureSource();
        src.setAssetPath(pathToAsset);
        texture.setSource(src);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        glLimits = null;
    }

    @Override
    public boolean bindAll(List<TextureBinding> textures) {
        // A null list means there is nothing to bind and reports success. The method returns true
        // in every case.
        if (textures == null) return true;
        TextureBinding bind;
        for (int i = 0; i < textures.size(); i++) {
            bind = textures.get(i);
            // The unit is given as an offset from GL_TEXTURE0, so unit 3 becomes GL_TEXTURE3, and
            // the texture's id is then bound to that unit's 2D target.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + bind.unit);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, bind.texture.getId());
        }

        return true;
    }
}
