package codec;

/**
 * Key parameters handed to {@link crypto.Cipher#init}. {@link #DEFAULT} stands for the program's
 * built-in key for licence headers. Its bytes are not part of this program's sources and are not
 * made up here, so DEFAULT carries no key and a cipher initialised with it refuses.
 */
public final class KeyParams {
	/**
	 * The built-in licence header key; it carries no key bytes.
	 */
	public static final KeyParams DEFAULT = new KeyParams(null);

	private final byte[] key;

	private KeyParams(byte[] key) {
		this.key = key;
	}

	/**
	 * @return the key bytes, or null when these parameters carry no key
	 */
	public byte[] getKey() {
		return key;
	}
}
