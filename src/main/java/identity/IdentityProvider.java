package identity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the device identity: the bytes that identify this device.
 */
public abstract class IdentityProvider {

	/**
	 * Why no device or licence key is derived on the device: such keys come only from the licence
	 * server's activation.
	 */
	public static final String NO_DEVICE_KEY = "device keys come only from the licence server's activation; none is derived on this device";

	/**
	 * @return the bytes identifying this device
	 */
	public abstract byte[] getIdBytes();

	/**
	 * Turns a device id as the platform reports it into the 20 identity bytes (SHA-1 of its UTF-8
	 * form), so ids of any length and format give identity bytes of one size.
	 */
	public static byte[] encodeId(String deviceId) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-1 not available", e);
		}
	}
}
