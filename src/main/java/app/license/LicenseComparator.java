/*
 * Treats two licenses as the same when their keys agree over the first license.getKey().length
 * bytes and their parsed licenses are both null or equal within 1e-05.
 */
package app.license;

import app.core.TextUtils2;

import license.LicenseInfo;

public class LicenseComparator {

	public static boolean isSameLicense(final LicenseInfo license, final LicenseInfo basis) {
		if (!TextUtils2.startsWithBytes(license.getKey(), basis.getKey(), license.getKey().length)) {
			return false;
		} else if (license.getParsedLicense() != null && basis.getParsedLicense() != null) {
			if (!license.getParsedLicense().equalsWithin(basis.getParsedLicense(), 1e-05F)) {
				return false;
			}
		} else if (license.getParsedLicense() != null || basis.getParsedLicense() != null) {
			// one is null the other isn't
			return false;
		}
	
		return true;
	}
}
