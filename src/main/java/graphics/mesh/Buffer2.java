/*
 * Base mesh buffer holding a vertex layout, a float vertex writer, optional short indices and a
 * valid flag. Its GL methods do nothing: handles are -1, upload and update return false and
 * prepare returns true, so subclasses supply the real uploads.
 */
package graphics.mesh;

import app.core.Label;

import java.nio.ShortBuffer;

public class Buffer2 extends Label {
    public VertexAttributes attributes;
    public VertexWriter vertices;
    public ShortBuffer indices;
    public boolean valid;

    public Buffer2()
    {
        attributes = new VertexAttributes();
        vertices = new VertexWriter();
        valid = false;
    }

    public VertexWriter getVertices() { return vertices; }
    public int getVertexHandle() { return -1; }
    public int getIndexHandle() { return -1; }
    public VertexAttributes getAttributes() { return attributes; }
    public boolean isValid() { return valid; }
    /**
     * Replaces layout and vertices and drops indices but leaves valid unchanged.
     */
    public void reset() {
        attributes = new VertexAttributes();
        vertices = new VertexWriter();
        indices = null;
    }
    public boolean upload() { return false; }
    public void markValid() { valid = true; }
    public boolean prepare() { return true; }
    public boolean update() { return  false; }

    public Buffer2(String label) {
        attributes = new VertexAttributes();
        vertices = new VertexWriter();
        valid = false;
        setLabel(label);
    }
}
