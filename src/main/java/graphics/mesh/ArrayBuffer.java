/*
 * Moves a Buffer2's vertex floats and optional 16-bit indices into OpenGL ES 2.0 buffer objects
 * with static-draw usage. upload, also run by prepare, generates new buffer names each call and
 * marks the buffer valid; update re-sends the data into the names already held, creating an index
 * name only if none exists yet. Both need a current GL context and an allocated vertex buffer.
 */
package graphics.mesh;

import android.opengl.GLES20;

import java.nio.Buffer;

public class ArrayBuffer extends Buffer2 {
    /**
     * One-element arrays because glGenBuffers writes the new name into an array; 0 means no name
     * has been generated.
     */
    public int[] vertexBufferHandle = new int[1];
    public int[] indexBufferHandle = new int[1];

    @Override
    public int getVertexHandle() { return vertexBufferHandle[0]; }
    @Override
    public int getIndexHandle() { return indexBufferHandle[0]; }
    @Override
    public boolean upload() {
        GLES20.glGenBuffers(1, vertexBufferHandle, 0);
        ((Buffer) vertices.getBuffer()).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
        // Byte size is capacity × 4 for floats, so the whole capacity is sent regardless of how
        // many floats were written.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.getBuffer().capacity() * 4, vertices.getBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ((Buffer) vertices.getBuffer()).position(0);

        if (indices != null)
        {
            GLES20.glGenBuffers(1, indexBufferHandle, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
            ((Buffer) indices).position(0);
            // Each index is a 2-byte short, hence capacity × 2.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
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
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.getBuffer().capacity() * 4, vertices.getBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ((Buffer) vertices.getBuffer()).position(0);

        if (indices != null)
        {
            // Creates an index name only when indices were null during the first upload.
            if (indexBufferHandle[0] == 0)
                GLES20.glGenBuffers(1, indexBufferHandle, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
            ((Buffer) indices).position(0);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            ((Buffer) indices).position(0);
        }
        return true;
    }
    public ArrayBuffer() { }
    public ArrayBuffer(String label) { super(label); }
}
