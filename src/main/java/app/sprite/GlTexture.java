/*
 * Wraps one OpenGL ES texture name, kept in ids[0], and uploads pixel data into it in three ways:
 * a mipmapped bitmap with trilinear filtering, a bitmap with nearest filtering and no mipmaps, or
 * an ETC1 stream with linear filtering. allocate must run first, because every upload and bind
 * binds ids[0], and ids[0] holds 0 until glGenTextures fills it. Each upload binds the texture
 * itself, so afterwards this texture stays bound on the active unit. Every call needs a current GL
 * context on the calling thread.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import static android.opengl.GLES30.*;

public class GlTexture extends Texture {

    @Override
    public boolean uploadMipmap(Bitmap bitmap) {
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        // A mipmapped minification filter leaves the texture incomplete until every level exists,
        // which is why glGenerateMipmap must follow the level 0 upload.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        // GLUtils takes the format and type from the bitmap itself, and the final 0 is the border.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        glGenerateMipmap(GL_TEXTURE_2D);
        // No GL error is checked, so true only means the calls were issued.
        return true;
    }

    @Override
    public boolean uploadBitmap(Bitmap bitmap) {
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        // Nearest filtering with no mipmap filter needs only level 0, so no mipmaps are generated
        // here.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        return true;
    }

    @Override
    public boolean allocate() {
        glGenTextures(1, ids, 0);
        return true;
    }

    @Override
    public boolean bind() {
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        return true;
    }

    @Override
    public boolean uploadEtc1(InputStream is) {
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        // ETC1 data holds a single level, so linear filtering without mipmaps is set above.
        // The stream is closed here, as every caller opens it for this upload alone.
        try { ETC1Util.loadTexture(GL_TEXTURE_2D, 0, 0, GL_RGB, GL_UNSIGNED_BYTE, is); }
        catch (IOException e) { return false; }
        finally { try { is.close(); } catch (IOException e) { } }
        return true;
    }
}
