/*
 * Holder that fillMessage fills with the list of activated plugins.
 */
package app.license;

public class LicenseMessage {

	public String text;
	
}
