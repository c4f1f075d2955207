package codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.core.TextUtils2;
import identity.IdentityProvider;

/**
 * Base of the licence records and requests: reads and writes their binary form.
 */
public class Codec {

	/**
	 * @return the stream itself when it already is a DataInputStream, otherwise a DataInputStream
	 *         reading from it
	 */
	public static DataInputStream toDataInput(InputStream in) {
		if (in instanceof DataInputStream) {
			return (DataInputStream) in;
		}
		return new DataInputStream(in);
	}

	/**
	 * @return the stream itself when it already is a DataOutputStream, otherwise a
	 *         DataOutputStream writing to it
	 */
	public static DataOutputStream toDataOutput(OutputStream out) {
		if (out instanceof DataOutputStream) {
			return (DataOutputStream) out;
		}
		return new DataOutputStream(out);
	}

	/**
	 * Reads a big-endian int (the byte order of DataOutputStream.writeInt) from four bytes.
	 *
	 * @param buf    source bytes
	 * @param offset index of the most significant byte
	 */
	public static int readInt(byte[] buf, int offset) {
		return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
				| ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
	}

	/**
	 * Writes bytes as the text form used for ids and keys: two hexadecimal digits per byte (the
	 * form of TextUtils2.bytesToHex), as ASCII bytes.
	 */
	public static byte[] encodeBytes(byte[] data) {
		return TextUtils2.bytesToHex(data).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Reads bytes back from their hexadecimal text form, the reverse of {@link #encodeBytes}.
	 */
	public static byte[] decodeString(String text) {
		return TextUtils2.hexToBytes(text);
	}

	/**
	 * Key of the licence request and record cipher for the given seed. Such keys come only from
	 * the licence server's activation; no derivation is part of this program, so none is made here
	 * and the call refuses.
	 *
	 * @throws IllegalStateException always
	 */
	protected static byte[] deriveKey(byte[] seed) {
		throw new IllegalStateException(IdentityProvider.NO_DEVICE_KEY);
	}
}
