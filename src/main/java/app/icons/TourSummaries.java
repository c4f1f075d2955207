/*
 * Builds a one-line text summary of a tour's duration, distance and height.
 */
package app.icons;

import shared.onyx.lang.StringTable;

import app.tour2.TrackInfo;

public class TourSummaries {

	private static final String formatDistance(float meters) {
		String distance;
		if (meters > 1000) {
			// Above 1000 the value is shown in km rounded to two decimals, e.g. 1234.5 gives
			// 1.23km; 1000 or less gives whole metres, e.g. 1000m.
			distance = Math.round(meters * 100f / 1000f)/100f + "km";
		} else {
			distance = (int)meters + "m";
		}
		return distance;
	}

	public static String formatSummary(TrackInfo info) {
		if (info == null)
			return "No Tour";
		// Minutes print as hours, a dot and two-digit minutes, e.g. 125 minutes gives 2.05.
		String line = StringTable.durationHours + info.durationMinutes/60 + "."
				+ (info.durationMinutes%60 < 10 ? "0" : "") + info.durationMinutes%60 + " "
				+ StringTable.distanceLabel + formatDistance((float) info.distance) + " "
				+ StringTable.altitudeMeters + info.heightMeters;
		return line;
	}

}
