// Stand-in for the ANT+ plugin library's AntPlusHeartRatePcc: no ANT+ plugin is installed, so access requests report DEPENDENCY_NOT_INSTALLED and no heart rate is ever delivered.
package com.dsi.ant.plugins.antplus.pcc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.util.EnumSet;

/**
 * The heart-rate plugin access of the ANT+ plugin library. This build has no ANT+ plugin, so
 * {@link #requestAccess} never grants access: it reports {@link RequestAccessResult#DEPENDENCY_NOT_INSTALLED} with
 * {@link DeviceState#DEAD}, and no instance is ever handed out.
 */
public class AntPlusHeartRatePcc {

	/**
	 * Receives heart rate data events.
	 */
	public interface IHeartRateDataReceiver {
		/**
		 * @param estTimestamp estimated time of the event
		 * @param eventFlags   flags of the event
		 * @param count        computed heart rate
		 * @param timestamp    heart beat count
		 */
		void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int count, long timestamp);
	}

	/**
	 * The current heart rate data subscription; null when none.
	 */
	private IHeartRateDataReceiver heartRateReceiver;

	private boolean released;

	private AntPlusHeartRatePcc() {
	}

	/**
	 * Requests access to a heart rate sensor. The result is posted
	 * to the result receiver on the main thread; without the ANT+ plugin it is always
	 * DEPENDENCY_NOT_INSTALLED, with no plugin access and the device state DEAD.
	 */
	public static void requestAccess(final Activity activity, final Context context, final AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
			final AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				resultReceiver.onResultReceived(null, RequestAccessResult.DEPENDENCY_NOT_INSTALLED, DeviceState.DEAD);
			}
		});
	}

	/**
	 * Subscribes to heart rate data events; null
	 * removes the subscription.
	 */
	public void subscribeHeartRateDataEvent(final IHeartRateDataReceiver receiver) {
		heartRateReceiver = released ? null : receiver;
	}

	/**
	 * Releases the plugin access; the subscription ends with it.
	 */
	public void releaseAccess() {
		released = true;
		heartRateReceiver = null;
	}
}
