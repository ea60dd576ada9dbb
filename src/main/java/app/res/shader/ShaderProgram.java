/*
 * Declares what each linked program offers: its GL handle, the two shaders it was linked from,
 * relinking, name lookup of active uniforms and attributes, and typed uniform setters. In the GLES
 * implementations, link sets handle and the shaders only when it succeeds, a missing name reads as
 * location -1 and type 0, and the setters act on the program GL currently has bound.
 */
package app.res.shader;

import com.badlogic.gdx.math.Matrix4;

import app.core.Label;

public abstract class ShaderProgram extends Label {

    /**
     * Stays 0 until a link succeeds; useProgram compares programs by this value.
     */
    public int     handle = 0;
    public Shader vertexShader;
    public Shader fragmentShader;

    public int getHandle() { return handle; }

    public abstract boolean link(Shader vertex, Shader fragment);

    public abstract boolean rebuild();

    public abstract boolean hasUniform(String name);

    public abstract int getUniformLocation(String name);

    public abstract int getUniformType(String name);

    public abstract String[] getUniformNames();

    public abstract boolean hasAttribute(String name);

    public abstract int getAttributeLocation(String name);

    public abstract int getAttributeType(String name);

    public abstract String[] getAttributeNames();

    public abstract void setUniformInt(String name, int value);

    public abstract void setUniformFloat(String name, float value);

    public abstract void setUniformVec2(String name, float[] value);

    public abstract void setUniformVec3(String name, float[] value);

    public abstract void setUniformMatrix(String name, Matrix4 matrix);
}
