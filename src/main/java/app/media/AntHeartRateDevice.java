/*
 * Connects to an ANT+ heart-rate sensor through the ANT+ plugin and forwards its readings to a
 * HeartRateListener. subscribe() first releases any earlier session, then builds a device-state
 * receiver and an access-result receiver bound to the new listener, and asks the plugin for
 * access. The result receiver either stores the granted pcc and registers the data callback, or
 * reports a localized failure text. Heart-rate events update eventCount, which getHeartRate()
 * returns, and releaseAccess() ends the session. The listener receives state 3 on success and
 * state 1 for any failure, device loss or stop.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.core.AppLog;

import app.service2.HeartRateListener;
import app.service2.HeartRateService;
import app.service2.Named;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.util.EnumSet;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class AntHeartRateDevice implements HeartRateService {
	/**
	 * Listener that gets the final "stopped" report; it is set only after an access result
	 * arrives, and releaseAccess() clears it.
	 */
	HeartRateListener receiver;

	/**
	 * Non-null only between a successful access result and releaseAccess(), so isAvailable() and
	 * releaseAccess() both key off it.
	 */
	private AntPlusHeartRatePcc pcc;
	/**
	 * Starts at -1 until the first heart-rate event arrives. releaseAccess() does not reset it, so
	 * getHeartRate() keeps returning the last count after a disconnect.
	 */
	private int eventCount = -1;

	protected AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultListener;

	protected AntPluginPcc.IDeviceStateChangeReceiver deviceStateListener;

	/**
	 * Replaces deviceStateListener with one tied to the given listener. subscribe() calls it
	 * before requestAccess() because the field itself is handed to the plugin.
	 */
	private void createDeviceStateListener(final HeartRateListener onDeviceFound) {
		this.deviceStateListener = new AntPluginPcc.IDeviceStateChangeReceiver() {
			@Override
			public void onDeviceStateChange(final DeviceState newDeviceState) {
				// Only DEAD is handled: the listener gets error 1, then access is released via
				// releaseAccess().
				if ( newDeviceState == DeviceState.DEAD ) {
					try {
						AppLog.logErrorLine("onDeviceStateChange: DeviceState.DEAD(1)");
						onDeviceFound.onConnectionState(1, "DeviceState.DEAD");
						releaseAccess();
					} catch ( final Exception evt2 ) {
						AppLog.logErrorTrace("onDeviceStateChange: DeviceState.DEAD(2)", evt2);
					}
				}
			}
		};
	}

	/**
	 * Replaces resultListener with one that turns the plugin's RequestAccessResult into a state
	 * code and description, then reports both to the listener.
	 */
	private void createResultListener(final HeartRateListener onDeviceFound) {
		resultListener = new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
			@Override
			public void onResultReceived(final AntPlusHeartRatePcc pcc, final RequestAccessResult requestResult, final DeviceState deviceState) {
				String description = null;
				// Starts at the failure code 1, and only SUCCESS raises it to 3, so any result not
				// listed here is reported as a failure.
				int state = 1;

				switch (requestResult) {
					case SUCCESS :
						state = 3;
						// The pcc is stored before the data subscription, so releaseAccess() can
						// later unsubscribe it and release it.
						AntHeartRateDevice.this.pcc = pcc;
						subscribeEvents(pcc, onDeviceFound);
						break;
				case CHANNEL_NOT_AVAILABLE :
					state = 1;
					description = StringTable.channelUnavailable;
					break;
				case OTHER_FAILURE :
					state = 1;
					description = StringTable.requestAccessFailed;
					break;
				case DEPENDENCY_NOT_INSTALLED :
					state = 1;
					// The missing package name is appended in quotes, and the install prompt is
					// shown as well as reported.
					description = StringTable.missingDependency + " \"" + AntPluginPcc.getMissingDependencyPackageName() + "\"";
					AntHeartRateDevice.showMarketPrompt();
					break;
				case USER_CANCELLED :
					state = 1;
					description = shared.onyx.langjava.StringTable.canceledByUser;
					break;
				case UNRECOGNIZED :
					state = 1;
					description = StringTable.wrongVersion;
					break;
					default :
						state = 1;
						description = StringTable.unknownError;
				}

				// On SUCCESS the description stays null, so the listener gets (3, null).
				onDeviceFound.onConnectionState(state, description);
				// Stored so releaseAccess() can report "stopped" to it when access is released.
				receiver = onDeviceFound;
			}
		};

	}

	/**
	 * Assumes the MIDlet context is an Activity; any other context would fail the cast.
	 */
	private static Activity getActivity() {
		return (Activity) MIDlet.getContext();
	}

	/**
	 * Builds a cancellable dialog naming the missing plugin package. Yes opens the store details
	 * page for that package with FLAG_ACTIVITY_NEW_TASK, and Cancel only dismisses the dialog.
	 */
	private static void showMarketPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String plugName = AntPluginPcc.getMissingDependencyPackageName();
		builder.setTitle(StringTable.missingDependency);
		builder.setMessage(StringTable.antServiceMissing + " (\"" + plugName + "\")\n" + StringTable.installAntPlugins + "\n\n" + StringTable.openPlayStoreQuestion);
		builder.setCancelable(true);
		builder.setPositiveButton(StringTable.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int ignored) {
				Intent startStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + plugName));
				startStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(startStore);
			}
		});
		builder.setNegativeButton(StringTable.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int ignored) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * A null listener unsubscribes the data event, which is how releaseAccess() detaches.
	 * Otherwise each event records the count and forwards it with the estimated timestamp.
	 */
	private void subscribeEvents(final AntPlusHeartRatePcc pcc, final HeartRateListener onDeviceFound) {
		if ( onDeviceFound == null ) {
			pcc.subscribeHeartRateDataEvent(null);
		} else {
			pcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
				@Override
				public void onNewHeartRateData(final long estTimestamp, final EnumSet<EventFlag> eventFlags, final int count, final long timestamp) {
					// The count is stored before it is forwarded, so getHeartRate() always matches
					// the last value the listener saw.
					eventCount = count;
					onDeviceFound.onHeartRate(estTimestamp, count);
				}
			});
		}
	}

	@Override
	public boolean isAvailable() {
		return (pcc != null);
	}

	@Override
	public void releaseAccess() {
		// Unsubscribes, releases, clears pcc and tells the receiver it stopped.
		if ( pcc != null ) {
			try {
				// Each teardown step has its own try block, so a failed unsubscribe still lets
				// access be released and pcc be cleared.
				subscribeEvents(pcc, null);
			} catch ( final Exception evt ) {
				AppLog.logErrorTrace("unsubscribeEvents", evt);
			}
			try {
				pcc.releaseAccess();
			} catch ( final Exception evt ) {
				AppLog.logErrorTrace("mHeartRatePcc.releaseAccess", evt);
			}
			pcc = null;
			if ( receiver != null ) {
				receiver.onConnectionState(1, "stopped");
			}
			receiver = null;
		}
	}

	@Override
	public int getHeartRate() {
		return eventCount;
	}

	@Override
	public String encodeState(final Named siteState) {
		// No state is encoded; the result is always null.
		return null;
	}

	@Override
	public Named decodeState(final String textState) {
		return null;
	}

	@Override
	public void subscribe(final HeartRateListener receiver, final Named state, final long period) throws Exception {
		// A null receiver is rejected before anything is released, so an existing session survives
		// the bad call.
		if ( receiver == null ) {
			throw new Exception("receiver must not be null!");
		}

		// Releasing first means the previous receiver is told "stopped" before the new access
		// request starts.
		releaseAccess();
		createDeviceStateListener(receiver);
		createResultListener(receiver);

		// The request returns at once; the outcome arrives later through resultListener on the
		// plugin's callback.
		AntPlusHeartRatePcc.requestAccess((Activity) MIDlet.getContext(), MIDlet.getContext(), resultListener, deviceStateListener);
	}

	@Override
	public void unsubscribe(final HeartRateListener receiver, final long period) throws Exception {
		// Releases access, which removes the subscription.
		releaseAccess();
	}

	@Override
	public String getName() {
		return "ANT+";
	}
}
