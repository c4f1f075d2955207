package app.render;

import app.statistics.SmoothedSpeedStatistic;
import app.stats.StatManager;
import app.stats.StatValue;
import app.stats.ValueObserver;

/**
 * Derives the movement mode from the smoothed speed each time the statistics change: below 3 km/h
 * standing (1), below 8 km/h walking (2), faster running (3). The bounds are the thresholds the
 * speed detector uses for the lower two modes.
 */
public class MovementModeTracker implements MovementModeSource, ValueObserver {

	private static final int MODE_IDLE = 1;
	private static final int MODE_WALK = 2;
	private static final int MODE_RUN = 3;

	/**
	 * Standing until a first speed is known.
	 */
	private volatile int mode = MODE_IDLE;

	@Override
	public void onChanged(int valueKey) {
		StatValue speed = StatManager.getInstance().getStatistic(SmoothedSpeedStatistic.instanceIndex);
		// -3000000 marks a speed that is not available yet; the mode then stays as it is.
		if (speed == null || speed.value == -3000000) {
			return;
		}
		// The statistic holds km/h times 10.
		float kmh = speed.value / 10f;
		if (kmh < 3f) {
			mode = MODE_IDLE;
		} else if (kmh < 8f) {
			mode = MODE_WALK;
		} else {
			mode = MODE_RUN;
		}
	}

	@Override
	public int getMode() {
		return mode;
	}
}
