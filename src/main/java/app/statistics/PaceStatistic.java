/*
 * Computes pace from the AverageSpeedStatistic entry fetched once at construction: 36000 over its
 * average, times 100. The value is formatted as minutes and seconds of value / 1000, and the
 * average getters and reset are neutralised.
 */
package app.statistics;

import app.geo2.GpsFix;
import app.stats.StatManager;
import app.stats.StatValue;

import shared.onyx.lang.StringTable;

/***
 * Gibt den Minutenschnitt der aktuellen Strecke an.
 */
public class PaceStatistic extends StatValue {

	public PaceStatistic(int typeKey) {
		super(typeKey, title, subtitle, "statistic_speed_avg.svg", 3);
		PaceStatistic.typeKey = typeKey;

		source = StatManager.getInstance().getStatistic(AverageSpeedStatistic.instanceIndex);
	}

	@Override
	public void update(GpsFix fix, int quality) {

		if (source.isReady() && source.getAverage() > 0) {
			pace = 36000.f / source.getAverage();
			value = (int)(100.f * pace);
		}
		else {
			// A non-ready source or a non-positive average publishes 0, which formats as dashes.
			value = 0;
		}
		refreshObserver();
	}
	
	@Override
	public int getAverageInt() {
		return 0;
	}

	@Override
	public float getAverage() {
		return 0;
	}
	
	@Override
	public void reset() {
	}


	@Override
	public String getFormatted() {
		
		// Example: value 150000 gives 150 seconds, shown as 2:30; seconds under 10 get a leading
		// zero.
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
	private static String title = StringTable.avgPace;
	private static String subtitle = StringTable.avgPaceDesc;
	
	private StatValue source = null;
	private float pace = -3000000f;
}
