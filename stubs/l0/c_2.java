// Stand-in for the ANT+ plugin library's RequestAccessResult (obfuscated name l0.c_2): the results of a plugin access request.
package l0;

/**
 * The result of an ANT+ plugin access request.
 */
public enum c_2 {
	SUCCESS,
	CHANNEL_NOT_AVAILABLE,
	OTHER_FAILURE,
	DEPENDENCY_NOT_INSTALLED,
	USER_CANCELLED,
	UNRECOGNIZED
}
