/*
 * Stores per-vertex positions under key "3" in a direct native-order float buffer, and always
 * reports three components per vertex. getVertexBuffer and getFloatBuffer return the same buffer,
 * which stays null until loadVertices runs.
 */
package app.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PositionData extends MeshData {
	public FloatBuffer buffer = null;

	public PositionData() {
		attributeKey = "3";
	}

	public void loadVertices( float[] vertices ) {
		// Three vertices of 3 floats are 9 floats, or 36 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( vertices.length * 4 );

		byteBuffer.order( ByteOrder.nativeOrder() );

		buffer = byteBuffer.asFloatBuffer();
		// Rewinding after put lets readers start at the first vertex.
		buffer.put( vertices );
		( (Buffer) buffer ).position( 0 );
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
		return 3;
	}

	@Override
	public int getKind() {
		return 1;
	}
}
