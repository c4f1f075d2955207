// Stand-in for the ANT+ plugin library's RequestAccessResult: the results of a plugin access request.
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * The result of an ANT+ plugin access request.
 */
public enum RequestAccessResult {
	SUCCESS,
	CHANNEL_NOT_AVAILABLE,
	OTHER_FAILURE,
	DEPENDENCY_NOT_INSTALLED,
	USER_CANCELLED,
	UNRECOGNIZED
}
