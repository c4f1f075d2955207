/*
 * Turns the average of the statistic registered at MaxSpeedStatistic.instanceIndex into a pace:
 * 3600 divided by that average, stored times 100 and shown as minutes and seconds. The source is
 * looked up in the constructor and then again on each update until it is found, so a source
 * registered after this statistic is still picked up.
 */
package app.statistics;

import app.core.AppLog;
import app.stats.StatManager;
import app.stats.StatValue;
import app.geo2.GpsFix;

import shared.onyx.lang.StringTable;

public class PaceSpeedMaxStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.maxPace;

	private static String subtitle = StringTable.maxPaceDesc;

	@SuppressWarnings("unused")
	private float lowerBound = -3000000;

	@SuppressWarnings("unused")
	private float upperBound = -3000000;

	private StatValue paceStatistic = null;

	private float pace = -3000000;


	public PaceSpeedMaxStatistic(int index) {
		super(index, title, subtitle, 100, "statistic_speed_max.svg", 6);

		PaceSpeedMaxStatistic.instanceIndex = index;

		if (index < SpeedStatistic.typeKey) {
			AppLog
					.logErrorLine("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ title);
		}

		paceStatistic = StatManager.getInstance().getStatistic(
				MaxSpeedStatistic.instanceIndex);

	}

	@Override
	public void update(GpsFix fix, int source) {
		// Without a source, each update logs the error and returns, leaving value unchanged.
		if (paceStatistic == null
				&& (paceStatistic = StatManager.getInstance().getStatistic(
						MaxSpeedStatistic.instanceIndex)) == null) {
			AppLog.logErrorLine("ERROR: " + this.getClass().getName()
					+ ", no StatisticValuePace instance!");
			return;
		}

		// Only a ready source with a positive average yields a pace, which also avoids dividing by
		// zero. For example, an average of 10 gives 360, stored as 36000 and shown as "6:00";
		// otherwise value is 0.
		if (paceStatistic.isReady() && paceStatistic.getAverage() > 0) {
			pace = 3600 / paceStatistic.getAverage();
			value = (int) (pace * 100);
		} else {
			value = 0;
		}

		refreshObserver();
	}

	@Override
	public String getFormatted() {

		// A value of 30000 gives diff 300, shown as "5:00". A diff of zero or less shows the
		// placeholder.
		int diff = value / 100;

		if (diff > 0) {
			int seconds = diff % 60;
			String strSec = String.valueOf(seconds);

			if (seconds < 10) {
				strSec = "0" + strSec;
			}

			int mins = diff / 60;

			return String.valueOf(mins) + ":" + strSec;
		} else {
			return "   --:--   ";
		}
	}

	/**
	 * Offered only while a positive pace is held.
	 */
	@Override
	public boolean isSupported() {
		return value > 0;
	}
}
