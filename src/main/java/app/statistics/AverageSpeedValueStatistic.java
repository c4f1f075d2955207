/*
 * Track-based average speed: computeValue returns the track statistics' speed(false), truncated to
 * int.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

public class AverageSpeedValueStatistic extends TrackStatistic {

	public static int instanceIndex = -3000000;

	public AverageSpeedValueStatistic(int index) {
		super(index, StringTable.avgSpeedKmh,
				StringTable.avgSpeedDesc, 10, "statistic_speed_avg.svg", 4);

		AverageSpeedValueStatistic.instanceIndex = index;
	}

	@Override
	protected Integer computeValue(Track track) {
		return (int) track.stats.speed(false);
	}

	@Override
	public int getDefaultPriority() {
		return 17;
	}

	/**
	 * Hidden until a positive average has been computed.
	 */
	@Override
	public boolean isSupported() {
		return value > 0;
	}

}
