package app.io;

import java.io.IOException;

/** Reads numeric values from a {@link Seekable} source.
 * <p>Values are read little-endian unless {@code reverse} is set, which reads them big-endian.
 */
public class BinaryReader {
	/**
	 * The scratch buffer is static, so every reader shares it; concurrent reads on different
	 * readers can overwrite each other's bytes before they are assembled.
	 */
	private static byte[] buffer = new byte[8];
	
	private Seekable source;

	/** Creates a reader over an already opened seekable source. */
	public BinaryReader(Seekable source) {
		this.source = source; 
	}
	
	/** @return the current source offset in bytes */
	public long getPosition() {
		return source.getPosition();
	}
	
	/** @return {@code true} once no unread bytes remain in the source */
	public boolean isAtEnd() {
		return source.isAtEnd();
	}

	/** Reads a single signed byte from the source. */
	public byte readByte() throws IOException {
		// The cast back to byte restores the sign that readNumeric drops by masking with 0xFF.
		return (byte) readNumeric(1, false);
	}

	/** Reads raw bytes into an existing buffer. */
	public int read(byte[] data, int offset, int dataLength) throws IOException {
		return source.readInto(data, offset, dataLength);
	}
		
	/** Reads and allocates a fixed-size byte array.
	 * @throws RuntimeException when the source cannot provide enough bytes
	 */
	public byte[] readBytes(int numberOfBytes) throws IOException {
		byte readBytes[] = new byte[numberOfBytes];
		int read = source.readInto(readBytes, 0, numberOfBytes);
		
		if (read != numberOfBytes) {
			throw new RuntimeException("readBytes not enough bytes read, read:" + read + " expected: " + numberOfBytes);
		}
		
		return readBytes;
	}

	/** Reads an IEEE-754 double value. */
	public double readDouble(boolean reverse) throws IOException {
		return Double.longBitsToDouble(readLong(reverse));
	}

	/** Reads a 32-bit signed integer. */
	public int readInt(boolean reverse) throws IOException {
		return (int)readNumeric(4, reverse);
	}

	/** Reads a 64-bit signed integer. */
	public long readLong(boolean reverse) throws IOException {
		return readNumeric(8, reverse);
	}
	
	/** Reads and shifts an arbitrary number of bytes into a long.
	 * Fails immediately when the source cannot satisfy the requested count.
	 */
	public long readNumeric(int amount, boolean reverse) throws IOException {
		long result = 0;
		
		final int read = source.readInto(buffer, 0, amount);
		if(read != amount) {
			throw new RuntimeException("readintNumeric("+amount+") failed, only \""+read+"\" bytes read!");
		}
		
		for (int i=0; i<amount; i++) {
			int idx = reverse ? amount - (i+1) : i;
			
			// Byte i lands at bit offset 8*i; with reverse the first byte read becomes the most
			// significant. Example: bytes 01 02 read with reverse give 0x0102, without it 0x0201.
			// XOR acts as OR because each byte fills its own 8 bits.
			result ^= (long)(buffer[idx] & 0xFF) << (i << 3);
		}
		
		return result;
	}

	/** Reads a 16-bit signed integer. */
	public short readShort(boolean reverse) throws IOException {
		return (short) readNumeric(2, reverse);
	}

	/** Reads one byte and returns it without sign extension. */
	public int readUnsignedByte() throws IOException {
		// Masking in readNumeric keeps the value in 0..255, so no sign extension happens here.
		return (int) readNumeric(1, false);
	}		

	/** Skips forward in the underlying source. */
	public void skip(long count) throws IOException {
		source.skip(count);
	}
}
