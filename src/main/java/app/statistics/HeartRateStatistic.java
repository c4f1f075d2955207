/*
 * Shows the heart rate returned by readHeartRate, which is inherited from HeartRateStatistic2.
 */
package app.statistics;

import app.geo2.GpsFix;
import shared.onyx.lang.StringTable;

public class HeartRateStatistic extends HeartRateStatistic2 {

	public static int instanceIndex = -3000000;

	public HeartRateStatistic(int index) {
		super(index, StringTable.pulseBpm,
				StringTable.pulseDesc, "statistic_heartrate.svg", 3);

		HeartRateStatistic.instanceIndex = index;
	}

	@Override
	public void update(final GpsFix fix, final int updateSource) {
		int bpm = readHeartRate();
		// A negative reading leaves the previous value in place and skips the observer refresh.
		if (bpm >= 0) {
			this.value = bpm;
			refreshObserver();
		}
	}

	@Override
	public int getDefaultPriority() {
		return 15;
	}
}
