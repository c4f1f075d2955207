/*
 * Callback through which LicenseContentsManager delivers the licensed content strings.
 */
package license;

public interface LicenseReceiver {
	void setLicensedContents(String[] licensedContents);
}
