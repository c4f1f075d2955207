package app.keys;

/**
 * Keys of this device for enciphered content. They come only from the licence server's
 * activation.
 */
public class DeviceKeys {

	/**
	 * A content key: the key bytes and the id that a map's content key id must match.
	 */
	public static class ContentKey {
		public int id;
		public byte[] bytes;
	}
}
