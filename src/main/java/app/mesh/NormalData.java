/*
 * Stores per-vertex normals under key "N" in a direct native-order float buffer. Only
 * loadThreeComponents sets components to 3; loading through loadVertices alone leaves
 * getComponentCount returning -1.
 */
package app.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NormalData extends MeshData {
	public FloatBuffer buffer = null;
	public int components = -1;

	public NormalData() {
		attributeKey = "N";
	}

	public void loadVertices( float[] normals ) {
		// Four bytes per float: 4 normals of 3 floats each are 12 floats, or 48 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( ( normals.length ) * 4 );

		byteBuffer.order( ByteOrder.nativeOrder() );

		buffer = byteBuffer.asFloatBuffer();
		// Rewinding after put lets readers start at the first normal.
		buffer.put( normals );
		( (Buffer) buffer ).position( 0 );
	}

	public FloatBuffer getVertexBuffer() {
		return buffer;
	}

	public int getCapacity() {
		return buffer.capacity();
	}

	public int getDimensions() {
		return components;
	}

	public void loadThreeComponents( float[] normals ) {
		components = 3;

		loadVertices( normals );
	}

	@Override
	public ShortBuffer getShortBuffer() {
		return null;
	}

	@Override
	public FloatBuffer getFloatBuffer() {
		return buffer;
	}

	@Override
	public int getComponentCount() {
		return components;
	}

	@Override
	public void dispose() {
		( (Buffer) buffer ).clear();
		buffer = null;

		attributeKey = null;
	}

	@Override
	public int getKind() {
		return 1;
	}
}
