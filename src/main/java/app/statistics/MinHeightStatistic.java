/*
 * Keeps a running minimum of the altitude statistic under AltitudeStatistic.typeKey, read through
 * the registry, so it must follow that statistic in the vector; the constructor logs a notice
 * otherwise. update publishes minValue, or 0 while none has been recorded.
 */
package app.statistics;

import app.core.AppLog;
import app.stats.StatManager;
import app.stats.StatRegistry;
import app.stats.StatValue;
import app.geo2.GpsFix;

import shared.onyx.lang.StringTable;

/**
 * Tracks the lowest non-negative altitude average read from the AltitudeStatistic.typeKey slot. The
 * sentinel -3000000 means none has been seen yet.
 */
public class MinHeightStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.minAltitudeM;

	private static String subtitle = StringTable.minAltitudeDesc;

	private StatRegistry registry = null;

	private int altitudeTypeKey = -3000000;

	private int minValue = -3000000;

	private int currentValue = -3000000;


	public MinHeightStatistic(int index) {
		super(index, title, subtitle, "statistic_hoehe_min.svg", 3);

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
	public void update(GpsFix fix, int updateSource) {

		// Unlike MaxHeightStatistic, the reading is taken only once the source is ready.
		if (registry.getStatistic(altitudeTypeKey).isReady()) {
			currentValue = registry.getStatistic(altitudeTypeKey)
					.getAverageInt();

			// Equal readings also replace the minimum, and negative readings never do: 300, 250,
			// -10 leaves 250.
			if (minValue >= currentValue
					|| minValue == -3000000) {
				if (currentValue >= 0)
					minValue = currentValue;

			}
		}

		if (minValue != -3000000) {
			this.value = minValue;
		} else {
			value = 0;
		}
		refreshObserver();

	}

	@Override
	public int getDefaultPriority() {
		return 18;
	}

	@Override
	public void reset() {
		super.reset();
		// Both fields return to the sentinel, so the next ready non-negative reading starts over.
		currentValue = -3000000;
		minValue = -3000000;
	}
}
