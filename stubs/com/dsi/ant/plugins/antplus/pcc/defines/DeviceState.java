// Stand-in for the ANT+ plugin library's DeviceState: only DEAD, the state the stand-in access request reports.
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * The state of an ANT+ device connection.
 */
public enum DeviceState {
	/**
	 * The connection is gone and the plugin access is no longer usable.
	 */
	DEAD
}
