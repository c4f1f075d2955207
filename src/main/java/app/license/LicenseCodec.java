/*
 * Turns raw license bytes into a LicenseRecord, builds license requests, checks records against
 * this device and derives a document key from a stored record. parseLicense first runs the xor
 * cipher over the whole buffer, then the default cipher over at most the first 128 bytes, then
 * reads the record from the result. transformHeader is skipped when crypto is disabled in the
 * settings.
 */
package app.license;

import garlenix.urlhandlers.NavbrInfoWriter;

import codec.Codec;
import codec.KeyParams;

import crypto.Cipher;
import crypto.CipherImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import license.LicenseInfo;
import license.LicenseRecord;
import license.LicenseRequest;

import lombok.SneakyThrows;

import settings.AppSettings;

import fendelor.apps.common.DeviceIdentity;

public class LicenseCodec {


	public static LicenseRecord parseLicense(final byte[] license) {
		int l = license.length;
	
		byte[] key = null;
	
		LicenseRecord record = new LicenseRecord();
	
		byte[] nlicense = null;
		nlicense = LicenseRequest.xorCipher(false, license, 0, l, key);
	
		// Only the header is transformed: a 300-byte license has bytes 0..127 replaced, while a
		// 90-byte license is replaced whole.
		int len = 128;
	
		if (nlicense.length <= len) {
			len = nlicense.length;
		}
	
		byte[] transformed = transformHeader(nlicense, 0, len);
	
		for (int i = 0; i < len; i++) {
			nlicense[i] = transformed[i];
		}
	
		InputStream us = new ByteArrayInputStream(nlicense);
		record.readFromStream(us);
	
		return record;
	}

	public static LicenseRequest createLicense(final byte[] contentId, final byte[] data, final int tag) {
		LicenseRequest request = new LicenseRequest(contentId, data, tag, NavbrInfoWriter.readPatchText(), DeviceIdentity.getInstance()
				.getIdBytes(), NavbrInfoWriter.getOrCreateId());
	
		return request;
	}

	/**
	 * Returns buf itself when crypto is disabled or the cipher throws, so the caller's copy loop
	 * then writes back the same bytes.
	 */
	private static byte[] transformHeader(final byte[] buf, final int offset, final int length) {
		if (AppSettings.instance.isCryptoDisabled()) {
			return buf;
		}
	
		byte[] nbuf = buf;
	
		try {
			Cipher writeCipher = new CipherImpl();
	
			writeCipher.init(true, KeyParams.DEFAULT);
			nbuf = writeCipher.process(buf, offset, length);
		} catch (Exception e) {
		}
	
		return nbuf;
	}

	@SneakyThrows
	public static byte[] encodeLicense(final LicenseInfo key__) {
		LicenseRecord key = (LicenseRecord) key__;
	
		if (AppSettings.instance.isCryptoDisabled()) {
			throw new Exception("Not implemented!");
		}
	
		// The key is built by xor-chaining the digest with the expanded timestamp, then the
		// decoded patch text, then this device's id bytes.
		byte[] exk = LicenseRecord.expandKey(key.timestamp);
	
		byte[] ldbytes = LicenseRecord.xorBytes(key.digest, exk);
	
		byte[] vexk = LicenseRecord.xorBytes(ldbytes, Codec.decodeString(NavbrInfoWriter.readPatchText()));
	
		byte[] nlicense = LicenseRecord.xorBytes(vexk, DeviceIdentity.getInstance().getIdBytes());
	
		return nlicense;
	}

	/**
	 * A record passes only if its requestId is 0 or equals this install's id, its challenge equals
	 * this device's id bytes, and its deviceId is the wildcard "xxxxx" or equals the patch text.
	 */
	public static boolean isValidLicense(final LicenseRecord record) {
		if (record.requestId != 0 && record.requestId != NavbrInfoWriter.getOrCreateId()) {
			return false;
		}
	
		byte[] deviceId = DeviceIdentity.getInstance().getIdBytes();
	
		if (!LicenseRecord.bytesEqual(deviceId, record.challenge)) {
			return false;
		} else if (record.deviceId.equals("xxxxx")) {
			return true;
		} else if (NavbrInfoWriter.readPatchText().equals(record.deviceId)) {
			return true;
		}
	
		return false;
	}

}
