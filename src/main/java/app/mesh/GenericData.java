/*
 * Stores an arbitrary per-vertex float attribute under key "V". The loader you call decides the
 * component count: loadThreeComponents records 3 and loadFourComponents records 4, each before
 * copying the data into a direct native-order buffer. Calling loadVertices directly leaves
 * components at -1, and getComponentCount and getDimensions then report -1.
 */
package app.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GenericData extends MeshData {
	public FloatBuffer buffer = null;
	/**
	 * Stays -1 until one of the component-specific loaders runs.
	 */
	public int components = -1;

	public GenericData() {
		attributeKey = "V";
	}

	public void loadVertices( float[] data ) {
		// Four bytes per float: 12 floats take 48 bytes and give a FloatBuffer of capacity 12.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( ( data.length ) * 4 );

		byteBuffer.order( ByteOrder.nativeOrder() );

		buffer = byteBuffer.asFloatBuffer();
		// put moves the position to the end, so it is rewound to 0 below so that readers see the
		// whole array.
		buffer.put( data );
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

	public void loadThreeComponents( float[] data ) {
		components = 3;

		loadVertices( data );
	}

	public void loadFourComponents( float[] data ) {
		components = 4;

		loadVertices( data );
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
