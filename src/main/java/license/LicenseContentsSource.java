/*
 * Supplies the licensed content strings that LicenseContentsManager hands to receivers.
 */
package license;

public interface LicenseContentsSource {
	String[] getLicensedContents();
}
