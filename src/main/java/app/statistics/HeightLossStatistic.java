/*
 * Track-based total descent: computeValue truncates the track statistics' descent to int, and the
 * scale argument passed to super is 1.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

public class HeightLossStatistic extends TrackStatistic {

	public static int instanceIndex = -3000000;


	public HeightLossStatistic(int index) {
		super(index, StringTable.descentM, StringTable.descentDesc, 1,
				"statistic_hoehe_loss.svg", 4);

		instanceIndex = index;

	}


	@Override
	protected Integer computeValue(Track track) {
		return (int) track.stats.descent;
	}

	@Override
	public int getDefaultPriority() {
		return 21;
	}

}
