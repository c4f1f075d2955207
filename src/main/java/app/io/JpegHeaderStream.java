package app.io;

import app.core.ImageFactory;

import java.io.IOException;

/**
 * Tile stream of maps whose tiles are not enciphered (encryption modes 0 and 5). With the
 * encryption flag 0 the bytes pass unchanged. With flag 1 (maps of version 7 and later) the tile
 * files do not carry the JPEG magic, and this stream delivers
 * {@link ImageFactory#jpegHeader} in place of the first bytes of each tile, so the image decoder
 * sees a JPEG file.
 */
public class JpegHeaderStream extends EntryInputStream {
	private final int encryptionFlag;

	public JpegHeaderStream(int encryptionFlag) {
		this.encryptionFlag = encryptionFlag;
	}

	@Override
	public int read() throws IOException {
		int at = position;
		int result = super.read();

		if (result != -1 && restoresHeader(at)) {
			result = ImageFactory.jpegHeader[at] & 0xFF;
		}

		return result;
	}

	@Override
	public int read(byte[] into, int offset, int expected) {
		int at = position;
		int read = super.read(into, offset, expected);

		for (int i = 0; i < read && restoresHeader(at + i); i++) {
			into[offset + i] = ImageFactory.jpegHeader[at + i];
		}

		return read;
	}

	@Override
	public byte[] readAll() {
		if (data == null) {
			// read(byte[], int, int) restores the header
			return super.readAll();
		}

		// an in-memory tile is returned as it is stored, so the header goes into that buffer
		for (int i = 0; i < data.length && restoresHeader(i); i++) {
			data[i] = ImageFactory.jpegHeader[i];
		}

		return data;
	}

	/**
	 * @return true when the byte at this stream position is one of the header bytes to restore
	 */
	private boolean restoresHeader(int at) {
		return encryptionFlag == 1 && at < ImageFactory.jpegHeader.length;
	}
}
