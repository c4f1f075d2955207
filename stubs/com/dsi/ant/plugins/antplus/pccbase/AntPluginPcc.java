// Stand-in for the ANT+ plugin library's AntPluginPcc: the name of the missing plugin package and the receiver interfaces of an access request.
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/**
 * The base of the ANT+ plugin accesses.
 */
public class AntPluginPcc {

	/**
	 * The package of the ANT+ plugins app, which this build never finds installed.
	 */
	private static final String PLUGIN_PACKAGE = "com.dsi.ant.plugins.antplus";

	/**
	 * Receives device state changes.
	 */
	public interface IDeviceStateChangeReceiver {
		void onDeviceStateChange(DeviceState newDeviceState);
	}

	/**
	 * Receives the result of an access request.
	 */
	public interface IPluginAccessResultReceiver<T> {
		/**
		 * @param result        the plugin access; null unless the request succeeded
		 * @param requestResult the result of the request
		 * @param deviceState   the device state at the time of the result
		 */
		void onResultReceived(T result, RequestAccessResult requestResult, DeviceState deviceState);
	}

	protected AntPluginPcc() {
	}

	/**
	 * @return the package name of the dependency the last access request found missing: the
	 *         ANT+ plugins app
	 */
	public static String getMissingDependencyPackageName() {
		return PLUGIN_PACKAGE;
	}
}
