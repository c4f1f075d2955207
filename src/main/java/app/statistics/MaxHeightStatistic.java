/*
 * Keeps a running maximum of the altitude statistic registered under AltitudeStatistic.typeKey, so
 * this statistic must come after that one in the vector, which the constructor checks. Each update
 * reads the source, raises maxValue when the source is ready and not lower, and publishes
 * maxValue, or 0 while none is recorded.
 */
package app.statistics;

import app.core.AppLog;
import app.stats.StatManager;
import app.stats.StatRegistry;
import app.stats.StatValue;
import app.geo2.GpsFix;

import shared.onyx.lang.StringTable;

/**
 * Tracks the highest altitude average read from the AltitudeStatistic.typeKey slot. The sentinel
 * -3000000 means no maximum has been seen yet.
 */
public class MaxHeightStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.maxAltitudeM;

	private static String subtitle = StringTable.maxAltitudeDesc;

	private StatRegistry registry = null;

	private int altitudeTypeKey = -3000000;

	private int maxValue = -3000000;

	private int currentValue = -3000000;


	public MaxHeightStatistic(int index) {
		super(index, title, subtitle, "statistic_hoehe_max.svg", 3);

		instanceIndex = index;

		altitudeTypeKey = AltitudeStatistic.typeKey;

		registry = StatManager.getInstance();

		if (instanceIndex < altitudeTypeKey) {
			AppLog
					.logNotice("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ title);
		}
	}

	@Override
	public void update(GpsFix gpsFix, int updateSource) {
		// The reading is taken before the readiness check, so currentValue follows the source even
		// while it is not ready.
		currentValue = registry.getStatistic(altitudeTypeKey)
				.getAverageInt();

		if (registry.getStatistic(altitudeTypeKey).isReady()) {

			// Equal readings also count, and negative readings are ignored: 120, -5, 140 leaves
			// 140.
			if (maxValue <= currentValue
					|| maxValue == -3000000) {
				if (currentValue >= 0)
					maxValue = currentValue;
			}
		}

		if (maxValue != -3000000) {
			this.value = maxValue;
		} else {
			value = 0;
		}
		refreshObserver();
	}

	@Override
	public int getDefaultPriority() {
		return 17;
	}

	@Override
	public void reset() {
		super.reset();
		// Returns to the sentinel so the next ready reading starts a new maximum.
		maxValue = -3000000;
		currentValue = -3000000;
	}

}
