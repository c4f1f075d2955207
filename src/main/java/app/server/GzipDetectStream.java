/*
 * Peeks at the first two bytes of a stream when it is constructed and pushes them back, so readers
 * still see the whole stream while callers can ask whether it starts with the gzip signature.
 */
package app.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class GzipDetectStream extends PushbackInputStream {
	private static final byte[] GZIP_MAGIC = {(byte) 0x1f, (byte) 0x8b};
	private byte[] header;

	public GzipDetectStream(InputStream in) throws IOException {
		super(in, 2);
		readHeader();
	}

	// Reads the first two bytes and pushes them back
	private void readHeader() throws IOException {
		int b1 = read();
		int b2 = read();
		// Bytes are pushed back in reverse order so b1 comes out first again. At end of stream, -1
		// is stored as a byte that cannot match the signature.
		if (b2 != -1) unread(b2);
		if (b1 != -1) unread(b1);
		header = new byte[]{(byte) b1, (byte) b2};
	}

	public boolean isGzipped() {
		return (GZIP_MAGIC[0] == header[0]
				&& GZIP_MAGIC[1] == header[1]);
	}
}
