// Stand-in for the ANT+ plugin library's AntPluginPcc (obfuscated name m0.a_2): the name of the missing plugin package and the receiver interfaces of an access request.
package m0;

/**
 * The base of the ANT+ plugin accesses.
 */
public class a_2 {

	/**
	 * The package of the ANT+ plugins app, which this build never finds installed.
	 */
	private static final String PLUGIN_PACKAGE = "com.dsi.ant.plugins.antplus";

	/**
	 * Receives device state changes (the library's IDeviceStateChangeReceiver).
	 */
	public interface d_2 {
		void a(l0.a_2 newDeviceState);
	}

	/**
	 * Receives the result of an access request (the library's IPluginAccessResultReceiver).
	 */
	public interface e_2<T> {
		/**
		 * @param result        the plugin access; null unless the request succeeded
		 * @param requestResult the result of the request
		 * @param deviceState   the device state at the time of the result
		 */
		void a(T result, l0.c_2 requestResult, l0.a_2 deviceState);
	}

	protected a_2() {
	}

	/**
	 * @return the package name of the dependency the last access request found missing (the
	 *         library's getMissingDependencyPackageName): the ANT+ plugins app
	 */
	public static String k() {
		return PLUGIN_PACKAGE;
	}
}
