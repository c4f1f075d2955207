/*
 * Keeps the highest speed reported by SmoothedSpeedStatistic since the last reset. It reads that
 * statistic through the registry at the index captured in the constructor, so it must come after
 * it in the vector; the constructor logs a notice otherwise.
 */
package app.statistics;

import app.core.AppLog;
import app.stats.StatManager;
import app.stats.StatRegistry;
import app.stats.StatValue;
import app.geo2.GpsFix;

import shared.onyx.lang.StringTable;

public class MaxSpeedStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.maxSpeedKmh;

	private static String subtitle = StringTable.maxSpeedDescLabel;

	private int smoothedIndex = -3000000;

	private StatRegistry registry = null;

	private float maxSpeed = -3000000;

	@SuppressWarnings("unused")
	private float currentSpeed = -3000000;


	public MaxSpeedStatistic(int index) {
		super(index, title, subtitle, 10, "statistic_speed_max.svg", 3);

		MaxSpeedStatistic.instanceIndex = index;

		registry = StatManager.getInstance();

		smoothedIndex = SmoothedSpeedStatistic.instanceIndex;

		if (MaxSpeedStatistic.instanceIndex < smoothedIndex) {
			AppLog
					.logNotice("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ title);
		}

	}

	@Override
	public void update(GpsFix gpsFix, int updateSource) {
		// Unready readings are skipped, but observers are refreshed either way.
		if (registry.getStatistic(smoothedIndex).isReady()) {
			currentSpeed = registry.getStatistic(smoothedIndex)
					.getAverage();

			// Equal speeds also replace the maximum. The stored value is the speed times ten,
			// truncated, so 23.47 becomes 234.
			if (this.maxSpeed <= currentSpeed
					|| this.maxSpeed == -3000000) {
				maxSpeed = currentSpeed;
				this.value = (int) (currentSpeed * 10);
			}
		}

		refreshObserver();
	}

	@Override
	public int getDefaultPriority() {
		return 15;
	}

	@Override
	public void reset() {
		super.reset();
		// Returns to the float sentinel, so the next ready reading is accepted whatever its size.
		maxSpeed = -3000000;
		currentSpeed = -3000000;
	}

}
