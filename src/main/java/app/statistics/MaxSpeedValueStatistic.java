/*
 * Track-based maximum speed: computeValue truncates the track statistics' speed(true) to int.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

public class MaxSpeedValueStatistic extends TrackStatistic {

	public static int instanceIndex = -3000000;


	public MaxSpeedValueStatistic(int index) {
		super(index, StringTable.maxSpeedKmh,
				StringTable.maxSpeedDescLabel, 10,
				"statistic_speed_max.svg", 4);

		instanceIndex = index;
	}

	@Override
	protected Integer computeValue(Track track) {
		return (int) track.stats.speed(true);
	}

	@Override
	public int getDefaultPriority() {
		return 16;
	}

	/**
	 * Hidden until the track yields a positive maximum speed.
	 */
	@Override
	public boolean isSupported() {
		return value > 0;
	}

}
