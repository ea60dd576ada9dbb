/*
 * Stores texture coordinates under key "T" with two components per vertex, in a direct
 * native-order float buffer. The buffer stays null until loadVertices runs, so getCapacity throws
 * if called earlier.
 */
package app.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TexCoordData extends MeshData {
	public FloatBuffer buffer = null;

	public TexCoordData() {
		attributeKey = "T";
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

	public void loadVertices( float[] texCoords ) {
		// Four vertices of 2 floats are 8 floats, or 32 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( texCoords.length * 4 );

		byteBuffer.order( ByteOrder.nativeOrder() );

		buffer = byteBuffer.asFloatBuffer();
		// Rewinding after put lets readers start at the first coordinate.
		buffer.put( texCoords );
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
		return 2;
	}

	@Override
	public int getKind() {
		return 1;
	}
}
