package app.io;

/**
 * Out-parameter of the PackLoader.openPackage calls: the status of the last load, such as 404
 * when the cache store knows an entry that was not fetched.
 */
public class StatusHolder {
	/**
	 * 0 until a load reports a status.
	 */
	public int statusCode;
}
