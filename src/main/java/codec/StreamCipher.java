package codec;

import java.util.Arrays;

/**
 * Symmetric stream cipher (RC4): a key byte stream is XORed over the data, so the same call
 * enciphers and deciphers. Used for licence requests and records, for enciphered content
 * (CipherInputStream) and for the values of enciphered record stores. A cipher keyed by
 * LicenseManager for a content id carries that id in {@link #licenseId}.
 */
public class StreamCipher {
	/**
	 * Content id whose licence keyed this cipher; null for any other key.
	 */
	public byte[] licenseId;

	private byte[] key;
	private final int[] state = new int[256];
	private int i;
	private int j;

	/**
	 * Sets the key and starts the key stream from its beginning.
	 *
	 * @param key    key bytes
	 * @param offset index of the first key byte; the key runs to the end of the array
	 */
	public void setKey(byte[] key, int offset) {
		if (offset >= key.length) {
			throw new IllegalArgumentException("empty key");
		}
		this.key = Arrays.copyOfRange(key, offset, key.length);
		// A new key belongs to no licence until LicenseManager sets the id again.
		licenseId = null;
		reset();
	}

	/**
	 * Starts the key stream again from its beginning, so the next byte processed is enciphered as
	 * the first one.
	 */
	public void reset() {
		if (key == null) {
			return;
		}
		for (int n = 0; n < 256; n++) {
			state[n] = n;
		}
		int k = 0;
		for (int n = 0; n < 256; n++) {
			k = (k + state[n] + (key[n % key.length] & 0xff)) & 0xff;
			swap(n, k);
		}
		i = 0;
		j = 0;
	}

	/**
	 * Enciphers or deciphers length bytes of data in place, continuing the key stream.
	 */
	public void process(byte[] data, int offset, int length) {
		if (key == null) {
			throw new IllegalStateException("no key set");
		}
		for (int n = offset; n < offset + length; n++) {
			i = (i + 1) & 0xff;
			j = (j + state[i]) & 0xff;
			swap(i, j);
			data[n] ^= (byte) state[(state[i] + state[j]) & 0xff];
		}
	}

	/**
	 * @return true when this cipher is keyed by the licence of the given content id; never for a
	 *         null id, since the device key is not marked with an id
	 */
	public boolean matches(byte[] contentId) {
		return contentId != null && Arrays.equals(licenseId, contentId);
	}

	private void swap(int a, int b) {
		int t = state[a];
		state[a] = state[b];
		state[b] = t;
	}
}
