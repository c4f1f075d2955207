/*
 * Produces a smoothed current speed, stored times ten. Each fix updates a SpeedTracker whose speed
 * is smoothed, while the fix's own speed, times 3.6, goes through a short and a long
 * AltitudeFilter. The ratio of the smoothed tracker speed to the long fix speed becomes a
 * correction factor. That factor is applied to the short fix speed before a final output
 * smoothing, and limitFilter then decides readiness. All filter state lives in fields, so fixes
 * must pass through one instance in order.
 */
package app.statistics;

import app.geo.SpeedTracker;
import app.stats.FloatFilter;
import app.stats.StatManager;
import app.stats.StatValue;
import app.speed.Detector;
import app.speed.LimitFilter;
import app.geo2.GpsFix;
import app.filter.AltitudeFilter;

import shared.onyx.lang.StringTable;

public class SmoothedSpeedStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.speedKmh;

	private static String subtitle = StringTable.speedDesc;


	@SuppressWarnings("unused")
	private FloatFilter detector = null;

	private FloatFilter limitFilter = null;

	private AltitudeFilter trackerSmoother = null;

	@SuppressWarnings("unused")
	private AltitudeFilter longTrackerSmoother = null;

	private AltitudeFilter shortSpeedSmoother = null;

	private AltitudeFilter longSpeedSmoother = null;

	private AltitudeFilter outputSmoother = null;

	private float smoothedSpeed = -3000000;

	@SuppressWarnings("unused")
	private float previousSpeed = -3000000;

	@SuppressWarnings("unused")
	private int speedTenths = 0;

	private float speedFactor = 1f;

	private float smoothedTrackerSpeed = 0f;

	private SpeedTracker speedTracker = null;

	@SuppressWarnings("unused")
	private StatValue selfStatistic = null;


	public SmoothedSpeedStatistic(int index) {
		super(index, title, subtitle, 10, "statistic_speed.svg", 3);

		SmoothedSpeedStatistic.instanceIndex = index;

		speedTracker = new SpeedTracker(4, 90);

		this.limitFilter = new LimitFilter(1.5f, 2);
		this.detector = new Detector();

		this.trackerSmoother = new AltitudeFilter(3);
		this.longTrackerSmoother = new AltitudeFilter(6);
		this.shortSpeedSmoother = new AltitudeFilter(3);
		this.longSpeedSmoother = new AltitudeFilter(6);
		this.outputSmoother = new AltitudeFilter(3);
	}

	@Override
	public void update(GpsFix fix, int updateSource) {
		if (fix == null)
			return;

		if (selfStatistic == null)
			selfStatistic = StatManager.getInstance()
					.getStatistic(instanceIndex);

		speedTracker.update(fix);

		final float trackerSpeed = speedTracker.getCurrentSpeed();

		// Only positive tracker speeds update smoothedTrackerSpeed; otherwise the last smoothed
		// value is kept.
		if (trackerSpeed > 0) {
			// The filters take ints, so speeds travel in thousandths: 12.345 goes in as 12345 and
			// is divided back by 1000f.
			this.smoothedTrackerSpeed = trackerSmoother
					.smooth((int) (trackerSpeed * 1000), 100) / 1000f;

		}

		// A fix speed of 5 becomes 18.0, or 18000 in thousandths.
		final float rawSpeed = fix.getSpeed() * 3.6f;
		final int rawSpeedMilli = (int) (rawSpeed * 1000);

		this.speedTenths = (int) (rawSpeed * 10);

		final float smoothedLongSpeed = longSpeedSmoother.smooth(rawSpeedMilli,
				100) / 1000f;
		final float smoothedSpeed = shortSpeedSmoother.smooth(rawSpeedMilli,
				100) / 1000f;

		// Correction factor between tracker speed and fix speed, clamped to [0.5, 1.5]
		if (trackerSpeed > 0 && this.smoothedTrackerSpeed > 1
				&& smoothedLongSpeed > 1) {
			// Example: a tracker speed of 20 over a long fix speed of 16 gives 1.25, while a ratio
			// of 0.4 is raised to 0.5.
			this.speedFactor = smoothedTrackerSpeed / (float) smoothedLongSpeed;

			if (speedFactor < 0.5f)
				speedFactor = 0.5f;

			if (speedFactor > 1.5f)
				speedFactor = 1.5f;

		} else {
			// Without a usable ratio the factor moves toward 1 and keeps 80 percent of its
			// distance from it: 1.5 becomes 1.4, then 1.32.
			speedFactor *= 0.8f;
			speedFactor += 0.2f;


		}

		this.smoothedSpeed = (outputSmoother
				.smooth((int) (speedFactor * smoothedSpeed * 1000), 100) / 1000f);

		if (limitFilter.accepts(this.smoothedSpeed)) {
			ready = true;
			this.smoothedSpeed = 0;


		}

		// Stored in tenths, so a smoothed speed of 18.04 becomes 180.
		this.value = (int) (this.smoothedSpeed * 10);

		refreshObserver();
	}

	@Override
	public int getDefaultPriority() {
		return 24;
	}

}
