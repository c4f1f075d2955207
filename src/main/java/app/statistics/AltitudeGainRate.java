/*
 * Computes the track's ascent rate: altitude gain divided by ascent time in units of 3600. A value
 * is reported only once gain is positive and ascent time exceeds 600.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

/***
 * 
 * Gibt die durchschnittliche Steiggeschwindigkeit pro Stunde bei aktueller Fahrzeit und aktueller 
 * Gesamt-Hoehenmeter-Steigung an.
 * 
 */
public class AltitudeGainRate extends TrackStatistic {

	public AltitudeGainRate(int typeKey) {
		super(typeKey, StringTable.ascentPerHour, StringTable.ascentPerHourDesc, 1, "statistic_hoehe_gain.svg", 4);
		AltitudeGainRate.typeKey = typeKey;
	}

	@Override
	protected Integer computeValue(Track track) {
		float avgRatio = track.stats.getAltitudeGain();
		long time = track.stats.getAscentTime();

		if (avgRatio > 0.f && time > 10 * 60) {
			// Example: gain 300 over time 1800 gives 300 / 0.5 = 600.
			int value = (int)(avgRatio / (time / 3600.0));
			return value;
		}
		
		// Null makes TrackStatistic mark the value not ready.
		return null;
	}

	@Override
	public boolean isSupported() {
		return value > 0;
	}

	@Override
	public int getDefaultPriority() {
		return 14;
	}

	public static int typeKey = -3000000;
}
