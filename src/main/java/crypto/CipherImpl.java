package crypto;

import codec.KeyParams;
import codec.StreamCipher;

/**
 * {@link Cipher} on the program's stream cipher ({@link StreamCipher}). A stream cipher enciphers
 * and deciphers alike, so the direction given to init does not change the result. Each init
 * starts the key stream from its beginning.
 */
public class CipherImpl implements Cipher {
	private StreamCipher cipher;

	@Override
	public void init(boolean forEncrypt, KeyParams params) throws Exception {
		byte[] key = params != null ? params.getKey() : null;
		if (key == null || key.length == 0) {
			throw new Exception("no key in the cipher parameters");
		}
		StreamCipher c = new StreamCipher();
		c.setKey(key, 0);
		cipher = c;
	}

	@Override
	public byte[] process(byte[] buf, int offset, int length) throws Exception {
		if (cipher == null) {
			throw new Exception("cipher not initialised");
		}
		byte[] out = new byte[length];
		System.arraycopy(buf, offset, out, 0, length);
		cipher.process(out, 0, length);
		return out;
	}
}
