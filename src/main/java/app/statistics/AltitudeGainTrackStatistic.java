/*
 * Reports the track's ascent field truncated to int. Since it is never null, TrackStatistic marks
 * it ready whenever a track exists.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

/***
 * 
 * Gibt die in der gefahrenen oder aufgezeichneten Route insgesamt gesammelten Hoehenmeter an. 
 * 
 */
public class AltitudeGainTrackStatistic extends TrackStatistic {

	public AltitudeGainTrackStatistic(int typeKey) {
		super(typeKey, StringTable.ascentM, StringTable.ascentDesc, 1, "statistic_hoehe_gain.svg", 4);
		AltitudeGainTrackStatistic.typeKey = typeKey;
	}

	@Override
	protected Integer computeValue(Track track) {
		return (int)track.stats.ascent;
	}

	@Override
	public int getDefaultPriority() {
		return 22;
	}

	public static int typeKey = -3000000;
}
