package app.render;

import android.opengl.GLES20;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 stand-in, also noting the draws and the texture binds the engine makes.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    public static int drawnVertices;
    public static int activeUnit;
    /** Pairs of texture unit and texture id, in bind order. */
    public static ArrayList<int[]> binds = new ArrayList<>();

    public static void reset() {
        drawnVertices = 0;
        activeUnit = 0;
        binds.clear();
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawnVertices += count;
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        activeUnit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        binds.add(new int[] { activeUnit, texture });
    }
}
