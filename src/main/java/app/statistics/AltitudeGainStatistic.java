/*
 * Publishes the total altitude gain of the session's last track, but only once the
 * AltitudeStatistic fetched from StatManager reports ready. Observers are refreshed on every
 * update.
 */
package app.statistics;

import app.core.AppLog;
import app.geo2.GpsFix;
import app.stats.StatManager;
import app.stats.StatValue;
import app.track3.Track;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

import shared.onyx.lang.StringTable;

/***
 * 
 * Gibt die in der gefahrenen oder aufgezeichneten Route insgesamt gesammelten Hoehenmeter an. 
 * 
 */
public class AltitudeGainStatistic extends StatValue {

	public AltitudeGainStatistic(int typeKey) {
		super(typeKey, title, subtitle, "statistic_hoehe_gain.svg", 3);
		AltitudeGainStatistic.typeKey = typeKey;
	
		// The altitude statistic is looked up only if this key is not below AltitudeStatistic's
		// key; otherwise an error is logged and update retries the lookup.
		if(typeKey < AltitudeStatistic.typeKey){
			AppLog.logErrorLine("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + title);
		}
		else{
			altitudeStatistic = StatManager.getInstance().getStatistic(AltitudeStatistic.typeKey);
		}
	}

	@Override
	public void update(GpsFix fix, int quality) {

		TrackSession session = AppContext.getApplication().getTrack();
			
		// Lazy lookup for when construction found nothing; without an instance, update returns
		// without refreshing observers.
		if(altitudeStatistic == null){
			altitudeStatistic = StatManager.getInstance().getStatistic(AltitudeStatistic.typeKey);
			if(altitudeStatistic == null){
				AppLog.logErrorLine("ERROR: " + this.getClass().getName() + ", no instance of StatisticValueAltitude!");
				return;
			}
		}
		
		if(altitudeStatistic.isReady()){
			
			Track currentTrack = session.getLastTrack();
			if(currentTrack != null){
				// With no last track, gain keeps its previous value.
				gain = (int)currentTrack.stats.getAltitudeGain();
			}
			
			// A gain equal to -3000000 is published as 0.
			if(gain != -3000000){
				value = gain;
			}
			else{
				value=0;
			}
		}
		refreshObserver();
	}

	@Override
	public void reset() {
		super.reset();
		// super.reset() runs first, then the cached gain returns to 0.
		gain  = 0;
	}

	@Override
	public int getDefaultPriority() {
		return 22;
	}
	
	public static int typeKey = -3000000;
	private static String title = StringTable.ascentM;
	private static String subtitle = StringTable.ascentDesc;
	
	private StatValue altitudeStatistic = null;
	
	private int gain = 0;
}
