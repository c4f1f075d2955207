/*
 * Turns the average of AverageSpeedStatistic's StatManager entry into a pace: 36000 divided by the
 * average, times 100, stored as value. The value is shown as minutes and seconds of value / 1000.
 * The average getters return 0 and reset does nothing.
 */
package app.statistics;

import app.core.AppLog;
import app.geo2.GpsFix;
import app.stats.StatManager;
import app.stats.StatValue;

import shared.onyx.lang.StringTable;

/***
 * 
 * Gibt den Minutenschnitt der aktuellen Strecke an.
 * 
 */
public class AveragePaceStatistic extends StatValue {

	public AveragePaceStatistic(int typeKey) {
		super(typeKey, title, subtitle, "statistic_speed_avg.svg", 6);
		AveragePaceStatistic.typeKey = typeKey;

		// A key below PaceStatistic's only logs an error; construction continues.
		if(typeKey < PaceStatistic.typeKey){
			AppLog.logErrorLine("ERROR: " + this.getClass().getName() + ", current Key is smaller than StatisticValuePace! " + AveragePaceStatistic.typeKey);
		}

		source = StatManager.getInstance().getStatistic(AverageSpeedStatistic.instanceIndex);
	}

	@Override
	public void update(GpsFix fix, int quality) {
		
		// Retries the lookup; if the source is still missing, update returns without touching
		// value or observers.
		if(source == null){
			source = StatManager.getInstance().getStatistic(AverageSpeedStatistic.instanceIndex);
			if(source == null){
				AppLog.logErrorLine("ERROR: " + this.getClass().getName() + ", no StatisticValuePace instance!");
				return;
			}
		}
		
		if (source.isReady() && source.getAverage() > 0) {
			// Example: average 10 gives pace 3600 and value 360000.
			pace = 36000.0f / source.getAverage();
			value = (int)(100.0f * pace);
		}
		else {
			value = 0;
		}
		
		refreshObserver();
	}
	
	
	@Override
	public float getAverage() {
		return 0;
	}

	@Override
	public String getFormatted() {
		
		// Continuing the example, 360000 / 1000 = 360 seconds, formatted as 6:00; a value under
		// 1000 shows the dashes.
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
	
	@Override
	public int getAverageInt() {
		return 0;
	}


	@Override
	public void reset() {
		
	}
	
	
	@Override
	public boolean isSupported() {
		return value > 0;
	}


	public static int typeKey = -3000000;
	private static String title =  StringTable.avgPace;
	private static String subtitle =  StringTable.avgPaceDesc;
	
	private StatValue source = null;
	private float pace = -3000000f;

}
