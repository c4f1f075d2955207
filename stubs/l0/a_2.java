// Stand-in for the ANT+ plugin library's DeviceState (obfuscated name l0.a_2): only DEAD, the state the stand-in access request reports.
package l0;

/**
 * The state of an ANT+ device connection.
 */
public enum a_2 {
	/**
	 * The connection is gone and the plugin access is no longer usable.
	 */
	DEAD
}
