/*
 * Shows the duration of the first track in the session, formatted the same way as
 * ElapsedTimeStatistic. The fix-driven update does nothing. onPosition fills elapsedMillis once,
 * while it is still 0, and reset returns it to 0 so the next position computes it again.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.stats.StatValue;
import app.track3.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

public class ElapsedTimeTrackStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private long elapsedMillis = 0;


	public ElapsedTimeTrackStatistic(int index) {
		super(index, StringTable.timeHms,
				StringTable.timeDesc, "statistic_hourglass.svg",
				4);

		instanceIndex = index;

	}


	@Override
	public void update(final GpsFix fix, final int updateSource) {
	}
	
	@Override
	public void onPosition(final Coordinate coord, int updateSource) {
		// Runs only while elapsedMillis is 0, so later positions leave it unchanged. A missing
		// track, or one of zero duration, keeps it at 0, and the lookup is repeated on each
		// position.
		if (elapsedMillis == 0) {
			final TrackSession trackSession = AppContext.getApplication()
			.getTrack();
			final Track track = trackSession.getFirstTrack();
			
			if (track != null) {
				this.elapsedMillis = track.stats.getDuration() * 1000;
				this.value = (int) this.elapsedMillis;

				refreshObserver();
			}
		}
	}

	@Override
	public String getFormatted() {

		// A negative duration is reset to 0 and then formats as "00:00". As an example, 59000 ms
		// formats as "00:59".
		if (elapsedMillis == 0) {
			return "   --:--   ";
		} else if (elapsedMillis < 0) {

			reset();
		}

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

	/**
	 * Offered only after a positive duration has been read.
	 */
	@Override
	public boolean isSupported() {
		return elapsedMillis > 0;
	}

	@Override
	public synchronized void reset() {
		elapsedMillis = 0;
	}

}
