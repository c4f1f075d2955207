/*
 * Wire record for a license request: header fields, a device id, three 20-byte key blocks and a
 * client id. writeToStream serializes these in a fixed order, and readFromStream reads them back
 * in that same order. toBytes captures the serialized form, and toEncryptedBytes passes it through
 * a StreamCipher. The public constructor stamps the current time in seconds and sets type to 1.
 */
package license;

import codec.Codec;
import codec.StreamCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import lombok.SneakyThrows;

public class LicenseRequest extends Codec {
	private static final short currentVersion = 30001;
	public int version = currentVersion;
	public int timestamp = 0;
	public byte status = 0;
	public byte type = 0;
	public int requestId = 0;
	public String deviceId = "";
	public byte[] challenge = null;
	public byte[] publicKey = null;
	public byte[] signature = null;
	public int clientId = 0;

	public LicenseRequest(byte[] publicKey, byte[] signature, int clientId,
			String deviceId, byte[] challenge, int requestId) {
		this.timestamp = (int) (new Date().getTime() / 1000);
		this.requestId = requestId;
		type = 1;
		this.publicKey = publicKey;
		this.signature = signature;
		this.clientId = clientId;
		this.deviceId = deviceId;
		this.challenge = challenge;
	}

	protected LicenseRequest() {
	}

	/**
	 * Runs the given range of buf through a StreamCipher keyed by deriveKey and returns the same
	 * array it was given, not a new one.
	 */
	public static byte[] xorCipher(boolean encrypt, byte[] buf, int offset, int length, byte[] unusedKey) {
		byte[] key =  deriveKey(new byte[20]);
		StreamCipher cipher = new StreamCipher();
		cipher.setKey(key, 0);
		cipher.process(buf, offset, length);
		return buf;
	}

	/**
	 * Multiplies the int that Codec.readInt reads at offset 0 by 256 and adds the last byte as
	 * unsigned. For example, an int of 1 and a last byte of 0xFF give 511. The multiplication
	 * drops the int's top byte on overflow.
	 */
	public static int checksum(byte[] pk) {
		return Codec.readInt(pk, 0) * 256 + (int) (pk[pk.length - 1] & 0xff);
	}

	public int getChecksum() {
		return checksum(signature);
	}

	@SneakyThrows
	protected void readFromStream(InputStream is) {
		try {
			DataInputStream dis = toDataInput(is);
			// readShort sign-extends, so a version above 32767 would come back negative; the
			// current 30001 fits.
			version = dis.readShort();
			timestamp = dis.readInt();
			status = dis.readByte();
			type = dis.readByte();
			requestId = dis.readInt();
			// The three blocks are always read into fresh 20-byte arrays, whatever length was
			// written.
			challenge = new byte[20];
			publicKey = new byte[20];
			signature = new byte[20];
			deviceId = dis.readUTF();
			dis.read(challenge);
			dis.read(publicKey);
			dis.read(signature);
			clientId = dis.readInt();
		} catch (Exception e) {
			// Any read failure is rethrown as a plain Exception naming the method, which
			// SneakyThrows lets escape undeclared.
			throw new Exception("LicenseRequest.fromStream " + e);
		}
	}

	public byte[] toEncryptedBytes() {
		byte[] buf = toBytes();
		xorCipher(true, buf, 0, buf.length, null);
		return buf;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeToStream(baos);
		byte[] req = baos.toByteArray();
		return req;
	}

	public boolean hasKey() {
		if (publicKey==null) return false;
		for (int i = 0; i < publicKey.length; i++) {
			if (publicKey[i] != 0)
				return true;
		}
		return false;
	}

	@SneakyThrows
	public void writeToStream(OutputStream os) {
		DataOutputStream dos = toDataOutput(os);
		dos.writeShort(version);
		dos.writeInt(timestamp);
		dos.writeByte(status);
		dos.writeByte(type);
		dos.writeInt(requestId);
		dos.writeUTF(deviceId);
		// challenge, publicKey and signature must be non-null here; the protected constructor
		// leaves them null.
		dos.write(challenge);
		dos.write(publicKey);
		dos.write(signature);
		dos.writeInt(clientId);
	}

}
