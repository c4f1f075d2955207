/*
 * Holds a license record that is stored enciphered with a device key. One constructor copies
 * fields from a license.LicenseRecord, another parses the byte form, and encode writes that form
 * back. Past the first 20 bytes, the data is run through LicenseRequest.xorCipher with the device
 * key in both directions. Later fields are optional in shorter records.
 */
package app.license;

import app.core.TextUtils2;
import app.geo2.BoundingBox;
import settings.AppSettings;
import codec.Codec;
import license.LicenseInfo;
import license.LicenseRequest;
import lombok.SneakyThrows;
import fendelor.apps.common.DeviceIdentity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class LicenseRecord implements LicenseInfo {
    public int reserved;
    /**
     * Defaults to 4, which also applies when a parsed record is too short to carry a version.
     */
    public short formatVersion = 4;
    public byte[] contentId;
    public byte[] groupIds;
    public byte[] checksum;
    public int groupCount;
    public long startTime;
    public long expiryTime;

    public BoundingBox box;

    public LicenseRecord(license.LicenseRecord lic2) {

        this.contentId = lic2.publicKey;
        this.checksum = LicenseCodec.encodeLicense(lic2);

        this.groupCount = lic2.clientId;
        this.groupIds   = lic2.signature;
        this.startTime  = lic2.getIssueTime();
        this.expiryTime = lic2.getExpiry();
        this.box        = lic2.getParsedLicense();
    }

    public LicenseRecord() {}

    public LicenseRecord(byte[] bytes) throws IOException {
        this(bytes, DeviceIdentity.getInstance().getDeviceKey());
    }

    /**
     * Records of 62 bytes or more are read as starting with a version short. From 82 bytes on, a
     * 20-byte groupIds block follows the group count.
     */
    public LicenseRecord(byte[] bytes, byte[] deviceId) throws IOException {
        boolean newVersion = false;
        int dataLen = bytes.length - 20;
        bytes = LicenseRequest.xorCipher(false, bytes, 20, dataLen, deviceId);
        if (bytes.length >= 62) {
            newVersion = true;
        }

        DataInputStream is = Codec.toDataInput(new ByteArrayInputStream(bytes));

        this.contentId = new byte[20];
        this.checksum = new byte[20];
        if (newVersion) {
            this.formatVersion = is.readShort();
        }
        is.read(contentId);
        is.read(checksum);
        this.groupCount = is.readInt();

        if (bytes.length >= 82) {
            this.groupIds = new byte[20];
            is.read(groupIds);
        }

        // The times and the box form an optional tail; a failing read here leaves the later fields
        // unset.
        try {
            this.startTime  = is.readLong();
            this.expiryTime = is.readLong();
            byte hasLicense = is.readByte();
            if (hasLicense == 1) {
                // The legacy box layout is used only when the setting is on and the version is 3
                // or lower.
                boolean isV2 = AppSettings.instance.useLegacyBoxFormat() ? (formatVersion <= 3) : false;
                box = new BoundingBox(is, isV2);
            }
        }
        catch (Exception e) {
            // fehlende optionale Daten am Ende werden ignoriert
        }
    }

    @Override
    public byte[] getKey() {
       return contentId;
    }

    @Override
    public BoundingBox getParsedLicense() {
        return box;
    }

    @Override
    public long getExpiry() {
        return expiryTime;
    }

    /**
     * Returns 0 when no groupIds were read; LicenseService2 skips such zero checksums.
     */
    @Override
    public int getChecksum() {
        if (groupIds != null) {
            return LicenseRequest.checksum(groupIds);
        }
        return 0;
    }


    public byte[] encode() {
        return encode(DeviceIdentity.getInstance().getDeviceKey());
    }

    @SneakyThrows
    public byte[] encode(byte[] deviceId) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = Codec.toDataOutput(os);

        // The version short is always written, so every encoded record carries one; groupIds
        // follow only for versions above 2.
        dos.writeShort(formatVersion);
        dos.write(contentId);
        dos.write(checksum);
        dos.writeInt(groupCount);
        if (formatVersion > 2) {
            dos.write(groupIds);
        }
        dos.writeLong(startTime);
        dos.writeLong(expiryTime);

        dos.writeByte(box != null ? 1 : 0);
        if (box != null) {
            box.write(dos);
        }

        byte[] arr = os.toByteArray();
        // The first 20 bytes stay in clear; the byte constructor passes false with the same offset
        // to reverse this.
        arr = LicenseRequest.xorCipher(true, arr, 20, arr.length - 20, deviceId);
        return arr;
    }

    @Override
    public String toString() {
        String licenseDetail = "";
        try {
            BoundingBox box = getParsedLicense();
            if (null != box) {
                licenseDetail = "box: " + box;
            }
        } catch (Exception e) {
            licenseDetail = e.toString();
        }
        return "LicRS " +
                "contentId: \""+ TextUtils2.bytesToHex(getKey()) + "\" "
                       + licenseDetail
                ;
    }
}
