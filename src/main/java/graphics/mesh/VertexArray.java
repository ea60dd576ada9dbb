/*
 * Sends vertex floats and optional 16-bit indices into buffer objects through the OpenGL ES 3.0
 * bindings with static-draw usage. upload, also run by prepare, generates fresh names on each call
 * and sets valid; update re-specifies the data in the names already held, so upload must have run
 * first.
 */
package graphics.mesh;

import android.opengl.GLES30;

import java.nio.Buffer;

public class VertexArray extends Buffer2 {

    public int[] vertexBufferHandle = new int[1];
    public int[] indexBufferHandle = new int[1];

    @Override
    public int getVertexHandle() { return vertexBufferHandle[0]; }
    @Override
    public int getIndexHandle() { return indexBufferHandle[0]; }
    @Override
    public boolean upload() {
        GLES30.glGenBuffers(1, vertexBufferHandle, 0);
        ((Buffer) vertices.getBuffer()).position(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
        // capacity × 4 bytes sends the whole float buffer; the position is reset before and after
        // so GL reads from the start and later writes begin there again.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertices.getBuffer().capacity() * 4, vertices.getBuffer(), GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        ((Buffer) vertices.getBuffer()).position(0);

        if (indices != null)
        {
            GLES30.glGenBuffers(1, indexBufferHandle, 0);
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
            ((Buffer) indices).position(0);
            // Index byte size is capacity × 2 because each index is a short.
            GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, GLES30.GL_STATIC_DRAW);
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);
            ((Buffer) indices).position(0);
        }
        valid = true;
        return true;
    }
    @Override
    public boolean prepare() { return upload(); }
    @Override
    public boolean update() {
        ((Buffer) vertices.getBuffer()).position(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertices.getBuffer().capacity() * 4, vertices.getBuffer(), GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        ((Buffer) vertices.getBuffer()).position(0);

        if (indices != null)
        {
            // A zero handle means no index buffer was generated yet, for example because indices
            // were null during upload.
            if (indexBufferHandle[0] == 0)
                GLES30.glGenBuffers(1, indexBufferHandle, 0);
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
            ((Buffer) indices).position(0);
            GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, GLES30.GL_STATIC_DRAW);
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);
            ((Buffer) indices).position(0);
        }
        return true;
    }
    public VertexArray() { }
    public VertexArray(String label) { super(label); }
}
