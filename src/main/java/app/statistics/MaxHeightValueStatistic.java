package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

/**
 * Track-based statistic that takes its value from the track's highest altitude, truncated to int.
 */
public class MaxHeightValueStatistic extends TrackStatistic {

	public static int instanceIndex = -3000000;


	public MaxHeightValueStatistic(int index) {
		super(index, StringTable.maxAltitudeM,
				StringTable.maxAltitudeDesc, 1, "statistic_hoehe_max.svg", 4);

		instanceIndex = index;
	}


	@Override
	protected Integer computeValue(Track track) {
		return (int) track.getMaxAltitude();
	}

	@Override
	public int getDefaultPriority() {
		return 18;
	}

}
