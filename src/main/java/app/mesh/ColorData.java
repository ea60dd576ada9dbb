/*
 * Holds per-vertex RGBA colours for a mesh under attribute key "C", copied into a direct buffer in
 * native byte order and reported as four components per vertex. The color field is a separate
 * single RGBA value written by setColor; loadVertices never copies it into the buffer.
 */
package app.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ColorData extends MeshData {
	public float[] color = { 1, 1, 1, 1 };
	public FloatBuffer buffer = null;

	public ColorData() {
		attributeKey = "C";
	}

	public void setColor( float r, float g, float b, float a ) {
		color[ 0 ] = r;
		color[ 1 ] = g;
		color[ 2 ] = b;
		color[ 3 ] = a;
	}

	public FloatBuffer getVertexBuffer() {
		return buffer;
	}

	@Override
	public FloatBuffer getFloatBuffer() {
		return buffer;
	}

	public int getCapacity() {
		return buffer.capacity();
	}

	public void loadVertices( float[] values ) {
		// Four bytes per float, so 8 floats (two RGBA vertices) need 32 bytes; direct native-order
		// storage lets native graphics code read the buffer.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( ( values.length ) * 4 );

		byteBuffer.order( ByteOrder.nativeOrder() );

		buffer = byteBuffer.asFloatBuffer();
		buffer.put( values );
		( (Buffer) buffer ).position( 0 );
	}

	@Override
	public ShortBuffer getShortBuffer() {
		return null;
	}

	@Override
	public void dispose() {
		( (Buffer) buffer ).clear();
		buffer = null;

		attributeKey = null;
	}

	@Override
	public int getComponentCount() {
		return 4;
	}

	@Override
	public int getKind() {
		return 1;
	}
}
