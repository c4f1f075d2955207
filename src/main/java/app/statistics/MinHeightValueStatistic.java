package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

/**
 * Track-based statistic that takes its value from the track's lowest altitude, truncated to int.
 */
public class MinHeightValueStatistic extends TrackStatistic {

	public static int instanceIndex = -3000000;


	public MinHeightValueStatistic(int index) {
		super(index, StringTable.minAltitudeM,
				StringTable.minAltitudeDesc, 1, "statistic_hoehe_min.svg", 4);

		instanceIndex = index;

	}


	@Override
	protected Integer computeValue(Track track) {
		return (int) track.getMinAltitude();
	}

	@Override
	public int getDefaultPriority() {
		return 19;
	}

}
