/*
 * Track-based tour length: computeValue truncates the track's distance() to int, and isEnlargeable
 * allows an enlarged view.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

public class DistanceValueStatistic extends TrackStatistic {

	public static int instanceIndex = -3000000;

	public DistanceValueStatistic(int index) {
		super(index, StringTable.tourLengthKm,
				StringTable.tourLengthDesc, 1000,
				"statistic_distance.svg", 4);

		DistanceValueStatistic.instanceIndex = index;
	}

	@Override
	protected Integer computeValue(Track track) {
		return (int) track.stats.distance();
	}

	@Override
	public boolean isEnlargeable() {
		return true;
	}

	@Override
	public int getDefaultPriority() {
		return 25;
	}

}
