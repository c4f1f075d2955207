/*
 * Pairs a key with the license records filed under it, and matches other keys against it.
 */
package app.license;

import app.core.TextUtils2;
import license.LicenseInfo;

public class LicenseSet {
    private byte[] key;
    private LicenseInfo[] records;

    public LicenseSet(byte[] key, LicenseInfo[] records) {
        this.key = key;
        this.records = records;
    }

    /**
     * Two null keys match and a single null never does. Otherwise TextUtils2.startsWithBytes
     * compares over the length of otherKey.
     */
    public boolean matchesKey(byte[] otherKey) {
        if (otherKey == null && key == null) {
            return true;
        }
        if (otherKey == null || key == null) {
            return false;
        }

        return TextUtils2.startsWithBytes(otherKey, key, otherKey.length);
    }

    public LicenseInfo[] getRecords() {
        return records;
    }
}
