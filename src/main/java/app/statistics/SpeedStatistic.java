/*
 * Takes the average of the SmoothedSpeedStatistic entry, inverts it and multiplies by 3600, then
 * scales the result by 100. That number is passed through an AltitudeFilter built with 3 and
 * formatted as minutes and seconds.
 */
package app.statistics;

import app.geo2.GpsFix;
import app.stats.StatManager;
import app.stats.StatValue;

import app.filter.AltitudeFilter;

import shared.onyx.lang.StringTable;

/***
 * 
 * Kilometergeschwindigkeit in Echtzeit
 * 
 */
public class SpeedStatistic extends StatValue {

	public SpeedStatistic(int typeKey) {
		super(typeKey, title, subtitle, 100, "statistic_speed.svg", 6);
		SpeedStatistic.typeKey = typeKey;

		source = StatManager.getInstance().getStatistic(SmoothedSpeedStatistic.instanceIndex);
		smoother = new AltitudeFilter(3);
	}

	@Override
	public void update(GpsFix fix, int quality) {
		
		if (source == null) {
			source = StatManager.getInstance().getStatistic(SmoothedSpeedStatistic.instanceIndex);
			if (source == null) {
				return;
			}
		}
		
		if (source.isReady() && source.getAverage() > 0) {
			// Example: average 0.5 gives speed 7200 and an input of 720000 to the filter.
			speed = (1.f / source.getAverage()) * 3600.f;	
		}
		else if (source.isReady() && source.getAverage() == 0) {
			speed = 0;			
		}
		
		value = smoother.smooth((int)(100*speed), 1);
		refreshObserver();
	}

	@Override
	public String getFormatted() {
		
		// For example, value 720000 gives 720 seconds, shown as 12:00.
		int intervalInSeconds = value / 1000;
		
		if (intervalInSeconds > 0) {
			int sec = intervalInSeconds % 60;
			int min = intervalInSeconds / 60;
			String secString = String.valueOf(sec);
			if (sec < 10) {
				secString = "0" + secString;
			}
			return String.valueOf(min) + ":" + secString;
		}
		else {
			return "   --:--   ";
		}
	}
	
	public static int typeKey = -3000000;
	private static String title = StringTable.pace;
	private static String subtitle = StringTable.paceDesc;
	
	private StatValue source = null;
	private float speed = -3000000f;
	
	private AltitudeFilter smoother = null;
}
