/*
 * Links a vertex and a fragment shader into an OpenGL ES 3.0 program and caches, under each active
 * attribute's and uniform's name, its location and GL type. The loads ask GL for the active count,
 * then read each entry by index. The getters and setters then use only these caches. Here link
 * does not clear the caches itself: a new program starts empty from its constructor, and rebuild
 * calls reset before relinking. Missing names read as location -1 and type 0.
 */
package app.res.shader;

import android.opengl.GLES30;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.nio.IntBuffer;

import app.core.Engine;

public class Gles30ShaderProgram extends ShaderProgram {

    /**
     * Scratch buffers for the loads: sizeBuffer receives the active count, then each entry's array
     * size, and typeBuffer receives each entry's type enum. reset replaces both.
     */
    public IntBuffer        sizeBuffer = BufferUtils.newIntBuffer(1);
    public IntBuffer        typeBuffer = BufferUtils.newIntBuffer(1);

    public final ObjectIntMap<String> uniformLocations = new ObjectIntMap<String>();
    public final ObjectIntMap<String> uniformTypes = new ObjectIntMap<String>();
    /**
     * Names in GL's index order; each load replaces this array, and it is null until the first
     * successful link.
     */
    public String[] uniformNames;
    public final ObjectIntMap<String> attributeLocations = new ObjectIntMap<String>();
    public final ObjectIntMap<String> attributeTypes = new ObjectIntMap<String>();
    public String[] attributeNames;

    public Gles30ShaderProgram() {
        this.reset();
    }

    //******************************************************************************************************************

    @Override
    public boolean link(Shader vertex, Shader frag) {
        int[] link = new int[1];
        int handle = GLES30.glCreateProgram();
        if ( handle != 0 ) {
            GLES30.glAttachShader(handle,vertex.getHandle());
            GLES30.glAttachShader(handle,frag.getHandle());
            GLES30.glLinkProgram(handle);
            GLES30.glGetProgramiv(handle, GLES30.GL_LINK_STATUS, link, 0);
            // A failed link deletes only the new object; handle, shaders and caches keep their
            // earlier values.
            if (link[0] == 0) {
                GLES30.glDeleteProgram(handle);
                Engine.logError("Program", "error");
                return false;
            }
        }
        if ( handle != 0 ) {
            Engine.logError("Program", "ok");
            this.handle = handle;
            this.vertexShader = vertex;
            this.fragmentShader = frag;
            // The loads add or overwrite entries in whatever the maps already hold, which is why
            // rebuild empties them first.
            this.loadAttributes();
            this.loadUniforms();
            return true;
        } else {
            throw new RuntimeException("Error creating program.");
        }
    }

    @Override
    public boolean rebuild() {
        // A failed recompile returns before reset, so the caches stay filled for the old handle.
        if (!vertexShader.recompile()) {return false;}
        if (!fragmentShader.recompile()) {return false;}
        // The caches are emptied before linking, so a successful link fills them from the new
        // program only.
        this.reset();
        if (!this.link(vertexShader, fragmentShader)) {
            // The old handle is kept, so its caches are read again.
            this.loadAttributes();
            this.loadUniforms();
            return false;
        }
        return true;
    }

    private void loadAttributes() {
        this.sizeBuffer.clear();
        int i = 0;
        // The count lands at position 0 after the clear above and is read back with get(0).
        GLES30.glGetProgramiv(this.handle, GLES30.GL_ACTIVE_ATTRIBUTES, this.sizeBuffer);
        final int numAttributes = this.sizeBuffer.get(0);
        attributeNames = new String[numAttributes];
        while(i < numAttributes) {
            this.sizeBuffer.clear();
            this.sizeBuffer.put(0, 256);
            this.typeBuffer.clear();
            // readAttribute puts the array size into sizeBuffer and the type enum into typeBuffer
            // at position 0, so typeBuffer.get(0) is the type of entry i.
            final String name = this.readAttribute(this.handle, i, this.sizeBuffer, this.typeBuffer);
            // Locations are looked up by name because GL's active index and a location are
            // separate numbers.
            int location = GLES30.glGetAttribLocation(this.handle, name);
            this.attributeLocations.put(name, location);
            this.attributeTypes.put(name, this.typeBuffer.get(0));
            attributeNames[i] = name;
            ++i;
        }
    }

    private void loadUniforms() {
        int i = 0;
        this.sizeBuffer.clear();
        GLES30.glGetProgramiv(this.handle, GLES30.GL_ACTIVE_UNIFORMS, this.sizeBuffer);
        final int numUniforms = this.sizeBuffer.get(0);
        uniformNames = new String[numUniforms];
        while(i < numUniforms) {
            this.sizeBuffer.clear();
            this.sizeBuffer.put(0, 256);
            this.typeBuffer.clear();
            final String name = this.readUniform(this.handle, i, this.sizeBuffer, this.typeBuffer);
            // If GL returns -1 here, getUniformLocation cannot tell the entry from a missing name,
            // though hasUniform reports it.
            int location = GLES30.glGetUniformLocation(this.handle, name);
            this.uniformLocations.put(name, location);
            this.uniformTypes.put(name, this.typeBuffer.get(0));
            uniformNames[i] = name;

            ++i;
        }
    }

    public void reset () {
        this.sizeBuffer = BufferUtils.newIntBuffer(1);
        this.typeBuffer = BufferUtils.newIntBuffer(1);
        this.uniformLocations.clear();
        this.uniformTypes.clear();
        this.attributeLocations.clear();
        this.attributeTypes.clear();
    }

    //******************************************************************************************************************

    public String readUniform(int program, int requestedIndex, IntBuffer lengthBuffer, IntBuffer sizeBuffer) {
        int[] length = new int[1];
        int[] size = new int[2];
        int[] type = new int[1];
        byte[] name = new byte[256];
        // GL writes the name's byte length, the array size and the type enum into the one-element
        // arrays; names over 255 bytes are cut to fit the 256-byte buffer with its terminator.
        GLES30.glGetActiveUniform(program, requestedIndex, 256, length, 0, size, 0, type, 0, name, 0);
        // The caller's first buffer gets the array size and the second gets the type, each at that
        // buffer's current position.
        lengthBuffer.put(size[0]);
        sizeBuffer.put(type[0]);
        return new String(name, 0, length[0]);
    }

    public String readAttribute(int program, int requestedIndex, IntBuffer lengthBuffer, IntBuffer sizeBuffer) {
        int[] length = new int[1];
        int[] size = new int[2];
        int[] type = new int[1];
        byte[] name = new byte[256];
        GLES30.glGetActiveAttrib(program, requestedIndex, 256, length, 0, size, 0, type, 0, name, 0);
        lengthBuffer.put(size[0]);
        sizeBuffer.put(type[0]);
        return new String(name, 0, length[0]);
    }

    //******************************************************************************************************************

    public boolean hasUniform (String name) {
        return this.uniformLocations.containsKey(name);
    }

    public int getUniformLocation (String name) {
        int val = this.uniformLocations.get(name, -1);
        return val == -1 ? -1 : val;
    }

    public int getUniformType (String name) {
        // A missing name gives 0 here, not -1, because the -1 default is mapped to 0.
        int val = this.uniformTypes.get(name, -1);
        return val == -1 ? 0 : val;
    }

    public String[] getUniformNames() {
        // The field is returned as is, so a caller's changes show up in later calls.
        return this.uniformNames;
    }

    //******************************************************************************************************************

    public boolean hasAttribute (String name) {
        return this.attributeLocations.containsKey(name);
    }

    public int getAttributeLocation (String name) {
        int val = this.attributeLocations.get(name, -1);
        return val == -1 ? -1 : val;
    }

    public int getAttributeType (String name) {
        int val = this.attributeTypes.get(name, -1);
        return val == -1 ? 0 : val;
    }

    public String[] getAttributeNames() {
        return this.attributeNames;
    }

    //******************************************************************************************************************

    public void setUniformInt (String name, int value) {
        // The location goes to GL as looked up, so a missing name passes -1, which GL ignores for
        // glUniform calls; the value goes to the currently bound program, so useProgram must run
        // first.
        GLES30.glUniform1i(this.getUniformLocation(name), value);
    }

    public void setUniformFloat (String name, float value) {
        GLES30.glUniform1f(this.getUniformLocation(name), value);
    }

    public void setUniformVec2(String name, float[] value) {
        // value must hold at least 2 floats from index 0 (3 for the vec3 setter); one vector is
        // sent.
        GLES30.glUniform2fv(this.getUniformLocation(name), 1, value, 0);
    }

    public void setUniformVec3(String name, float[] value) {
        GLES30.glUniform3fv(this.getUniformLocation(name), 1, value, 0);
    }

    public void setUniformMatrix(String name, Matrix4 matrix){
        // transpose is false, so the Matrix4 values go to GL in their stored column-major order.
        GLES30.glUniformMatrix4fv(this.getUniformLocation(name), 1, false, matrix.getValues(), 0);
    }

}
