/*
 * Shows the duration of the most recent track as H:MM:SS, or MM:SS below one hour. update
 * multiplies the track's getDuration by 1000 into elapsedMillis and copies it into value.
 * getFormatted and getAverage read elapsedMillis.
 */
package app.statistics;

import app.geo2.GpsFix;
import app.track3.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;
import app.stats.StatValue;

public class ElapsedTimeStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private long elapsedMillis = 0;


	public ElapsedTimeStatistic(int index) {
		super(index, StringTable.timeHms, StringTable.timeDesc,
				"statistic_hourglass.svg", 3);

		instanceIndex = index;

	}


	@Override
	public synchronized void update(GpsFix gpsFix, int updateSource) {

		final TrackSession trackSession = AppContext.getApplication()
				.getTrack();
		final Track track = trackSession.getLastTrack();

		// Without a last track both fields keep their previous values and no refresh happens.
		if (track != null) {
			this.elapsedMillis = track.stats.getDuration() * 1000;
			this.value = (int) this.elapsedMillis;

			refreshObserver();
		}
	}

	@Override
	public float getAverage() {
		return elapsedMillis;
	}

	@Override
	public String getFormatted() {

		// Zero shows the placeholder. A negative value is reset to 0 and then formats as "00:00".
		if (elapsedMillis == 0) {
			return "   --:--   ";
		} else if (elapsedMillis < 0) {

			reset();
		}

		// Works in whole minutes and splits off hours only when there is at least one. For
		// example, 3725000 ms gives 62 minutes, which becomes 1 hour and 2 minutes; with 5 seconds
		// this prints as "1:02:05".
		long remainder = elapsedMillis / 60000;
		long hours = remainder / 60;
		String strHours = "";
		if (hours > 0) {
			strHours = String.valueOf(hours) + ":";
			remainder -= hours * 60;
		}

		long seconds = elapsedMillis / 1000 % 60;
		String strSec = String.valueOf(seconds);
		if (seconds < 10) {
			strSec = "0" + strSec;
		}

		long minutes = remainder;
		String sMins = String.valueOf(minutes);

		if (minutes < 10) {
			sMins = "0" + sMins;
		}

		String result = strHours + sMins + ":" + strSec;

		return result;
	}

	@Override
	public int getDefaultPriority() {
		return 24;
	}

	@Override
	public int getAverageInt() {
		return this.value;
	}

	@Override
	public synchronized void reset() {
		// Only elapsedMillis is cleared; value is left as it is.
		elapsedMillis = 0;

	}

}
