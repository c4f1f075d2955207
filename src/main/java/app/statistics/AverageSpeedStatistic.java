/*
 * Shows the average speed of the most recent track in the session, stored as an int scaled by ten
 * (123 means 12.3). Each update ignores the fix, reads the last track's speed(false) and notifies
 * observers. getAverage, getAverageInt and getFormatted treat the sentinel -3000000 as no data.
 */
package app.statistics;

import app.core.AppLog;
import app.stats.StatManager;
import app.stats.StatRegistry;
import app.stats.StatValue;
import app.geo2.GpsFix;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

import app.track3.Track;

import shared.onyx.lang.StringTable;

public class AverageSpeedStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.avgSpeedKmh;

	private static String subtitle = StringTable.avgSpeedDesc;

	/**
	 * Index of SmoothedSpeedStatistic, captured at construction and used for the ordering check
	 * below.
	 */
	private int smoothedSpeedIndex = -3000000;

	@SuppressWarnings("unused")
	private StatRegistry registry = null;


	public AverageSpeedStatistic(int index) {
		super(index, title, subtitle, 10, "statistic_speed_avg.svg", 3);

		AverageSpeedStatistic.instanceIndex = index;

		registry = StatManager.getInstance();

		smoothedSpeedIndex = SmoothedSpeedStatistic.instanceIndex;

		// Logs a notice when this statistic sits earlier in the statistics vector than
		// SmoothedSpeedStatistic, the value it depends on.
		if (instanceIndex < smoothedSpeedIndex) {
			AppLog
					.logNotice("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ title);
		}

	}

	@Override
	public void update(GpsFix gpsFix, int updateSource) {

		StatManager.getInstance();
		TrackSession trackSession = AppContext.getApplication().getTrack();
		Track track = trackSession.getLastTrack();

		// Without a last track the previous value is kept, but observers are still refreshed.
		if (track != null) {
			this.value = (int) track.stats.speed(false);
		}
		refreshObserver();
	}

	@Override
	public float getAverage() {
		if (value != -3000000) {
			return super.getAverage();
		} else {
			return 0;
		}
	}

	@Override
	public String getFormatted() {
		// Positive values are divided by ten, so 123 renders as "12.3". Zero, and negatives other
		// than the sentinel, render as "0.0".
		if (value == -3000000) {
			return "   --:--   ";
		} else if (value > 0) {

			return String.valueOf(value / 10f);
		} else {
			return "0.0";
		}
	}

	@Override
	public int getDefaultPriority() {
		return 16;
	}

	@Override
	public int getAverageInt() {
		if (value == -3000000) {
			return 0;
		} else
			return super.getAverageInt();
	}

	@Override
	public void reset() {
		super.reset();
	}

}
