/*
 * Wraps a direct float buffer sized in bytes, so 16 bytes hold 4 floats; buffer stays null until
 * an allocate call, and put writes at the current position and advances it.
 */
package graphics.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexWriter {
    public FloatBuffer buffer;

    public VertexWriter() {
        buffer = null;
    }
    public FloatBuffer getBuffer() { return buffer; }
    public void rewind() { ((Buffer) buffer).position(0); }
    public void allocateWithByteOrder(int bytes, boolean big) {
        ByteBuffer buf = ByteBuffer.allocateDirect(bytes);
        // Chooses the byte order explicitly, unlike allocate, which uses the platform's native
        // order.
        if (big) buf.order(ByteOrder.BIG_ENDIAN);
        else buf.order(ByteOrder.LITTLE_ENDIAN);
        buffer = buf.asFloatBuffer();
    }
    public void allocate(int bytes) {
        ByteBuffer buf = ByteBuffer.allocateDirect(bytes);
        buf.order(ByteOrder.nativeOrder());
        buffer = buf.asFloatBuffer();
    }
    public void put(float value) { buffer.put(value); }
}
