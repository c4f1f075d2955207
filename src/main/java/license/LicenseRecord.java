/*
 * Extends the request record with a license string and a 20-byte digest, and decodes the string on
 * demand. A "#01#" prefix means the rest of the string is a bounding box, which is cached after
 * its first successful parse. A "#00#" prefix means the issue time and expiry are stored as 4-byte
 * little-endian seconds at offsets 4 and 8. The streams carry the string and digest after the
 * parent's fields.
 */
package license;

import app.geo2.BoundingBox;

import codec.Codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class LicenseRecord extends LicenseRequest
		implements LicenseInfo {

	private Object cachedLicense;
	public byte[] digest = new byte[20];
	public String licenseString = "";

	/**
	 * Little-endian: the bytes {1,2,0,0} give 1 + 2*256 = 513. XOR acts as OR here because the
	 * shifted bytes never overlap.
	 */
	private static int bytesToInt(byte[] buf) {
		int result = 0;
		for (int i = 0; i < 4; ++i)
			result ^= (buf[i] & 0xff) << (i * 8);
		return result;
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; ++i) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the low 8 bits of each char are kept. The string needs at least pos+4 chars, or charAt
	 * throws.
	 */
	private static int readIntAt(String s, int pos) {
		byte[] buf = new byte[4];
		for (int i = 0; i < 4; ++i) {
			buf[i] = (byte) (s.charAt(pos + i));
		}
		return bytesToInt(buf);
	}

	public static BoundingBox parseLicense(String s) {
		if (s.startsWith("#01#")) {
			return new BoundingBox(s.substring(4));
		} else {
			return null;
		}
	}

	public static long parseExpiry(String s) {
		if (s.startsWith("#00#"))
			return readIntAt(s, 8) * (long) 1000;
		return 0;
	}

	public static long parseIssueTime(String s) {
		if (s.startsWith("#00#"))
			return readIntAt(s, 4) * (long) 1000;
		return 0;
	}

	/**
	 * Five copies of the int fill the 20 bytes that xorBytes works on.
	 */
	public static byte[] expandKey(int key) {
		return intsToBytes(new int[] { key, key, key, key, key });
	}

	public static byte[] xorBytes(byte[] a, byte[] b) {
		byte[] result = new byte[20];
		for (int i = 0; i < 20; i++) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}

	public static byte[] intsToBytes(int[] codeword) {
		byte[] code = new byte[codeword.length * 4];
		for (int i = 0; i < code.length; i++) {
			code[i] = 0;
		}
		for (int i = 0; i < codeword.length; i++) {
			code[i * 4 + 0] ^= ((byte) (codeword[i] >>> 0));
			code[i * 4 + 1] ^= ((byte) (codeword[i] >>> 8));
			code[i * 4 + 2] ^= ((byte) (codeword[i] >>> 16));
			code[i * 4 + 3] ^= ((byte) (codeword[i] >>> 24));
		}
		return code;
	}

	public long getIssueTime() {
		return parseIssueTime(licenseString);
	}

	@Override
	public byte[] getKey() {
		return publicKey;
	}

	@Override
	public BoundingBox getParsedLicense() {
		if (cachedLicense != null && cachedLicense instanceof BoundingBox) {
			return (BoundingBox) cachedLicense;
		}
		BoundingBox boxes = parseLicense(licenseString);
		// A null parse is not cached, so a string without the "#01#" prefix is checked again on
		// every call.
		if (boxes != null) {
			cachedLicense = (Object) boxes;
		}
		return boxes;
	}

	@Override
	public long getExpiry() {
		return parseExpiry(licenseString);
	}

	@Override
	@SneakyThrows
	public void readFromStream(InputStream is) {
		super.readFromStream(is);
		DataInputStream dis = Codec.toDataInput(is);
		licenseString = dis.readUTF();
		dis.read(digest);
	}

	@Override
	@SneakyThrows
	public void writeToStream(OutputStream os) {
		super.writeToStream(os);
		DataOutputStream dos = Codec.toDataOutput(os);
		// Strings longer than 26 chars are cut to 26, so such strings do not round-trip through
		// readFromStream.
		dos.writeUTF(licenseString.length() > 26 ? licenseString.substring(0, 26) : licenseString);
		dos.write(digest);
	}

}
