/*
 * Holds element indices as 16-bit shorts under key "I", copied into a direct native-order
 * ShortBuffer; count records how many indices were loaded. It reports kind 0 and one component,
 * while the float attribute classes report kind 1, and its float accessor returns null.
 */
package app.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class IndexData extends MeshData {
	public ShortBuffer buffer = null;
	/**
	 * Stays -1 until loadIndices runs; after that it equals both the array length and the buffer
	 * capacity.
	 */
	public int count = -1;

	public IndexData() {
		attributeKey = "I";
	}

	public ShortBuffer getIndexBuffer() {
		return buffer;
	}

	@Override
	public ShortBuffer getShortBuffer() {
		return buffer;
	}

	@Override
	public FloatBuffer getFloatBuffer() {
		return null;
	}

	public int getCount() {
		return count;
	}

	public void loadIndices( short[] indices ) {
		// Two bytes per short, so 6 indices take 12 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( ( indices.length ) * 2 );

		byteBuffer.order( ByteOrder.nativeOrder() );

		buffer = byteBuffer.asShortBuffer();

		buffer.put( indices );
		( (Buffer) buffer ).position( 0 );

		count = indices.length;
	}

	@Override
	public void dispose() {
		( (Buffer) buffer ).clear();
		buffer = null;

		attributeKey = null;
	}

	@Override
	public int getComponentCount() {
		return 1;
	}

	@Override
	public int getKind() {
		return 0;
	}
}
