/*
 * Tracks the current altitude from each position and clamps negative readings to 0. It records the
 * change from the previous reading and sets ready once there is one.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.stats.StatValue;

import shared.onyx.lang.StringTable;

/***
 * 
 * Klasse zur Hoffenmeterberechnung und -anzeige
 * 
 */
public class AltitudeStatistic extends StatValue {

	public AltitudeStatistic(int typeKey) {
		super(typeKey, title, subtitle, "statistic_hoehe.svg", 3);
		AltitudeStatistic.typeKey = typeKey;
	}

	@Override
	public void onPosition(Coordinate coordinate, int quality) {

		// With quality 4 the clamped altitude is published, and previousAltitude, delta and ready
		// are left alone.
		if(4 == quality ){
			
			altitude = (int)coordinate.getAltitude();
			if(altitude < 0){
				altitude = 0;
			}			
			value = altitude;
		}
		else {
			
			altitude = (int)coordinate.getAltitude();
			
			// Outside quality 4, a negative reading is stored as 0 but is neither published nor
			// kept as previous.
			if (altitude < 0) {
				altitude = 0;
			}
			else {
				// Example: previous 120 and new 135 give delta 15 and ready; the first reading
				// only sets previousAltitude.
				if (previousAltitude != -3000000) {
					delta = altitude - previousAltitude;
					ready = true;
				}
			
				previousAltitude = altitude;
				value = (altitude != -3000000) ? altitude : 0;
			}
		}
		
		refreshObserver();
	}

	@Override
	public void update(GpsFix fix, int quality) {
		if (fix != null) {
			onPosition(fix.getLocation(), quality);
		}
	}
	
	@Override
	public int getDefaultPriority() {
		return 23;
	}

	public static int typeKey = -3000000;
	
	private static String title = StringTable.altitudeM;
	private static String subtitle = StringTable.altitudeDesc;
	
	private int altitude = -3000000;
	private int previousAltitude = -3000000;

	private int delta = -3000000;
}
