/*
 * Wraps a byte array, given directly or parsed from a hex string through TextUtils2, with a
 * null-aware content comparison, an emptiness test and hex output.
 */
package app.core;

public class ByteData {
	public byte[] data;

	public ByteData(byte[] data) {
		this.data = data;
	}

	public ByteData(String hex) {
		data = TextUtils2.hexToBytes(hex);
	}

	public boolean contentEquals(ByteData other) {
		// Two null arrays count as equal, and exactly one null counts as unequal.
		if (data == null && other.data == null) {
			return true;
		}
		if (data == null || other.data == null) {
			return false;
		}
		return TextUtils2.startsWithBytes(other.data, data, other.data.length);
	}

	public boolean isEmpty() {
		return data == null || data.length == 0;
	}

	@Override
	public String toString() {
		return TextUtils2.bytesToHex(data);
	}
}
