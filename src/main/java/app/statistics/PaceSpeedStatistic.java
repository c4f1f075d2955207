/*
 * Same pace computation as PaceSpeedMaxStatistic, from the statistic at
 * MaxSpeedStatistic.instanceIndex. The differences are that it passes 3 instead of 6 as the last
 * constructor argument and has no isSupported rule of its own. Pace is 3600 divided by the
 * source's average, stored times 100.
 */
package app.statistics;

import app.core.AppLog;
import app.stats.StatManager;
import app.stats.StatValue;
import app.geo2.GpsFix;

import shared.onyx.lang.StringTable;

public class PaceSpeedStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.maxPace;

	private static String subtitle = StringTable.maxPaceDesc;

	@SuppressWarnings("unused")
	private float lowerBound = -3000000;

	@SuppressWarnings("unused")
	private float upperBound = -3000000;

	private StatValue paceStatistic = null;

	private float pace = -3000000;


	public PaceSpeedStatistic(int index) {
		super(index, title, subtitle, 100, "statistic_speed_max.svg", 3);

		instanceIndex = index;

		// Logs an error when this index comes before SpeedStatistic.typeKey.
		if (index < SpeedStatistic.typeKey) {
			AppLog
					.logErrorLine("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ title);
		}

		paceStatistic = StatManager.getInstance().getStatistic(
				MaxSpeedStatistic.instanceIndex);

	}

	@Override
	public void update(GpsFix gpsFix, int updateSource) {

		// Retries the registry lookup while the source is missing. Until it is found, each update
		// logs an error and returns without touching value.
		if (paceStatistic == null
				&& (paceStatistic = StatManager.getInstance().getStatistic(
						MaxSpeedStatistic.instanceIndex)) == null) {
			AppLog.logErrorLine("ERROR: " + this.getClass().getName()
					+ ", no StatisticValuePace instance!");
			return;
		}

		// An average of 8 gives a pace of 450, stored as 45000 and printed as "7:30". An unready
		// source or a non-positive average gives 0 and the placeholder.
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

		// A value of 30000 gives diff 300, shown as "5:00". Any diff of zero or less shows the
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

}
