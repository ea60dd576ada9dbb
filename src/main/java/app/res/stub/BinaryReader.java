package app.res.stub;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian ints, shorts and floats of the binary vertex and index buffers written
 * by the DirectX 9 exporter. A read past the end of the stream throws EOFException.
 */
public class BinaryReader {

	public InputStream input;

	public BinaryReader(InputStream input) {
		this.input = input;
	}

	private int readByte() throws IOException {
		int b = input.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public int readInt() throws IOException {
		int b0 = readByte();
		int b1 = readByte();
		int b2 = readByte();
		int b3 = readByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	public short readShort() throws IOException {
		int b0 = readByte();
		int b1 = readByte();
		return (short) (b0 | (b1 << 8));
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public void skipBytes(int count) throws IOException {
		for (int i = 0; i < count; i++)
			readByte();
	}

	public void close() throws IOException {
		input.close();
	}
}
