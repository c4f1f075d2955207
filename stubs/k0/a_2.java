// Stand-in for the ANT+ plugin library's AntPlusHeartRatePcc (obfuscated name k0.a_2): no ANT+ plugin is installed, so access requests report DEPENDENCY_NOT_INSTALLED and no heart rate is ever delivered.
package k0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

/**
 * The heart-rate plugin access of the ANT+ plugin library. This build has no ANT+ plugin, so
 * {@link #D} never grants access: it reports {@link l0.c_2#DEPENDENCY_NOT_INSTALLED} with
 * {@link l0.a_2#DEAD}, and no instance is ever handed out.
 */
public class a_2 {

	/**
	 * Receives heart rate data events (the library's IHeartRateDataReceiver).
	 */
	public interface a_3 {
		/**
		 * @param estTimestamp estimated time of the event
		 * @param eventFlags   flags of the event
		 * @param count        computed heart rate
		 * @param timestamp    heart beat count
		 */
		void a(long estTimestamp, EnumSet<l0.b_2> eventFlags, int count, long timestamp);
	}

	/**
	 * The current heart rate data subscription; null when none.
	 */
	private a_3 heartRateReceiver;

	private boolean released;

	private a_2() {
	}

	/**
	 * Requests access to a heart rate sensor (the library's requestAccess). The result is posted
	 * to the result receiver on the main thread; without the ANT+ plugin it is always
	 * DEPENDENCY_NOT_INSTALLED, with no plugin access and the device state DEAD.
	 */
	public static void D(final Activity activity, final Context context, final m0.a_2.e_2<a_2> resultReceiver,
			final m0.a_2.d_2 stateReceiver) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				resultReceiver.a(null, l0.c_2.DEPENDENCY_NOT_INSTALLED, l0.a_2.DEAD);
			}
		});
	}

	/**
	 * Subscribes to heart rate data events (the library's subscribeHeartRateDataEvent); null
	 * removes the subscription.
	 */
	public void F(final a_3 receiver) {
		heartRateReceiver = released ? null : receiver;
	}

	/**
	 * Releases the plugin access (the library's releaseAccess); the subscription ends with it.
	 */
	public void u() {
		released = true;
		heartRateReceiver = null;
	}
}
