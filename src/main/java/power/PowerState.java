package power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import javax.microedition.midlet.MIDlet;

/**
 * The device's power supply as the app sees it: while the device is plugged in, battery life is
 * no concern, so the GPS and a followed track may keep running when the app goes to the
 * background.
 */
public final class PowerState {

	private static PowerState instance;

	private final Context context;

	private PowerState(Context context) {
		this.context = context;
	}

	/**
	 * The shared instance; null while no activity has given the app a context.
	 */
	public static synchronized PowerState getInstance() {
		if (instance == null) {
			Context context = MIDlet.getContext();
			if (context == null) {
				return null;
			}
			instance = new PowerState(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * Drops the shared instance, for a fresh start of the app.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * True while the device is connected to a charger (AC, USB or wireless), read from the last
	 * battery status the system broadcast.
	 */
	public boolean isPluggedIn() {
		Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (status == null) {
			return false;
		}
		return status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}
}
