/*
 * Displays the raw heading from HeadingTracker. update stores it times ten, and getFormatted
 * divides it again and appends a degree sign.
 */
package app.statistics;

import app.core.AppLog;
import app.geo2.GpsFix;
import app.geo.HeadingTracker;
import app.stats.StatValue;

import shared.onyx.lang.StringTable;

public class CompassStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.courseAngle;

	private static String subtitle = StringTable.courseAngleDesc;


	public CompassStatistic(int index) {
		super(index, title, subtitle, 10, "statistic_speed.svg", 3);

		instanceIndex = index;

		// Logs a notice when this index comes before SpeedStatistic.typeKey in the statistics
		// vector.
		if (index < SpeedStatistic.typeKey) {
			AppLog
					.logNotice("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ title);
		}
	}

	@Override
	public void update(GpsFix gpsFix, int updateSource) {
		int heading = HeadingTracker.getRawHeading();

		this.value = heading * 10;
		refreshObserver();
	}

	@Override
	public String getFormatted() {
		int heading = this.value / 10;

		// Negative headings show the placeholder. A heading of 360 folds back to 0, so a value of
		// 3600 renders as "0°"; only one 360 is ever subtracted.
		if (heading > -1) {
			if (heading >= 360) {
				heading -= 360;
			}
			return String.valueOf(heading) + '\u00B0';
		} else {
			return "   --:--   ";
		}
	}

	@Override
	public int getDefaultPriority() {
		return 20;
	}
}
