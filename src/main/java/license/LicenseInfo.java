/*
 * Read-only view of a license: its parsed bounding box, expiry, checksum and key bytes.
 */
package license;

import app.geo2.BoundingBox;

public interface LicenseInfo {

	BoundingBox getParsedLicense();

	long getExpiry();

	int getChecksum();

	byte[] getKey();

}
