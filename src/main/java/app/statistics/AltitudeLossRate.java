/*
 * Track-based descent rate: altitude loss over descent time in units of 3600. It is null until the
 * loss is positive and the time exceeds 600.
 */
package app.statistics;

import app.track3.Track;

import shared.onyx.lang.StringTable;

/***
 * 
 * Gibt die durchschnittliche Abstiegsgeschwindigkeit pro Stunde bei aktueller Fahrzeit und aktueller
 * Gesamt-Hoehenmeter-Abstieg an.
 * 
 */
public class AltitudeLossRate extends TrackStatistic {

	public AltitudeLossRate(int typeKey) {
		super(typeKey, StringTable.descentPerHour, StringTable.descentPerHourDesc, 1, "statistic_hoehe_loss.svg", 4);
		AltitudeLossRate.typeKey = typeKey;
	}

	@Override
	protected Integer computeValue(Track track) {
		float avgRatio = track.stats.getAltitudeLoss();
		long time = track.stats.getDescentTime() ;
		if(avgRatio > 0 && time > 10*60){
			// Example: loss 200 over 2400 gives 200 / (2400 / 3600.0) = 300.
			int value = (int)(avgRatio / (time/3600.0));
			return value;
		}
		return null;
	}
	
	@Override
	public boolean isSupported() {
		// Reads the last computed value, so zero and the not-ready value both count as
		// unsupported.
		return value > 0;
	}

	@Override
	public int getDefaultPriority() {
		return 13;
	}

	public static int typeKey = -3000000;
}
