/*
 * Compiles GLSL text into an OpenGL ES 3.0 vertex shader and keeps the handle and source, so
 * recompile can rebuild from the same text.
 */
package app.res.shader;

import android.opengl.GLES30;
import android.util.Log;

public class Gles30VertexShader extends Shader {

    @Override
    public boolean compile(String source) {
        int handle = GLES30.glCreateShader(GLES30.GL_VERTEX_SHADER);
        if ( handle != 0 ) {
            GLES30.glShaderSource(handle, source);
            GLES30.glCompileShader(handle);
            int[] compiled = new int[1];
            GLES30.glGetShaderiv(handle, GLES30.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile logs the info log, deletes the new object and returns before any
            // field changes, so an earlier handle, source and compiled flag are kept.
            if (compiled[0] == 0) {
                Log.e("Tyche", "Could not compile shader: ");
                Log.e("Tyche", GLES30.glGetShaderInfoLog(handle));
                GLES30.glDeleteShader(handle);
                return false;
            }
        }
        // A zero handle reaches this check only when glCreateShader failed, and that case throws
        // rather than returning false.
        if ( handle != 0 ) {
            super.compiled = true;
            this.source = source;
            this.handle = handle;
            return true;
        } else {
            throw new RuntimeException("Error creating vertex shader.");
        }
    }

    @Override
    public boolean recompile () {
        return this.compile(this.source);
    }
}
