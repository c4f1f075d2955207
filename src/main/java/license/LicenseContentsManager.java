/*
 * Holds one process-wide LicenseContentsSource and pushes its licensed content list into callers
 * that implement LicenseReceiver. setContentsSource must run before applyLicensedContents, or the
 * apply call does nothing.
 */
package license;

import app.logging2.Log2;

public class LicenseContentsManager {
	private static LicenseContentsSource contentsSource;

	private static LicenseContentsSource getContentsSource() {
		return contentsSource;
	}

	/**
	 * Callers that are not receivers are skipped, and so is every caller while no source is set;
	 * any exception from the source or the receiver is logged and swallowed.
	 */
	public static void applyLicensedContents(Object caller) {
		try {
			if (caller instanceof LicenseReceiver) {
				LicenseContentsSource source = getContentsSource(); 
				if (source != null) {
					((LicenseReceiver) caller).setLicensedContents(source.getLicensedContents());
				}
			}
		} catch (Exception e) {
			Log2.printError("requestApplyLicensedContents", e);
		}

	}

	public static void setContentsSource(LicenseContentsSource source) {
		LicenseContentsManager.contentsSource = source;
	}

}
