/*
 * Publishes the total altitude loss once the AltitudeStatistic from StatManager is ready. The loss
 * comes from the session's last track, or from the current track when there is no last one.
 * Observers are refreshed on every update.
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
 * Gibt die in der gefahrenen oder aufgezeichneten Route insgesamt gesammelten abgestiegenen Hoehenmeter an. 
 * 
 */
public class AltitudeLossStatistic extends StatValue {

	public AltitudeLossStatistic(int typeKey) {
		super(typeKey, titel, subtitle, "statistic_hoehe_loss.svg", 3);
		AltitudeLossStatistic.typeKey = typeKey;

		// The altitude statistic is fetched only when this key is not below AltitudeStatistic's
		// key; otherwise altitudeStatistic stays null and an error is logged.
		if(typeKey < AltitudeStatistic.typeKey){
			AppLog.logErrorLine("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + titel);
		}
		else{
			altitudeStatistic = StatManager.getInstance().getStatistic(AltitudeStatistic.typeKey);
		}
	}

	@Override
	public void update(GpsFix fix, int quality) {

		TrackSession session = AppContext.getApplication().getTrack();
		
		if(altitudeStatistic.isReady()){
			
			Track currentTrack = session.getLastTrack();
			if(currentTrack == null){
				currentTrack = session.getCurrentTrack();
			}

			// With neither track available, loss keeps its previous value.
			if(currentTrack != null){
				loss = (int)currentTrack.stats.getAltitudeLoss();
			}

			// A loss equal to -3000000 is published as 0.
			if(loss != -3000000){
				value = loss;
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
		loss  = 0;
	}

	@Override
	public int getDefaultPriority() {
		return 21;
	}

	public static int typeKey = -3000000;
	private static String titel =  StringTable.descentM;
	private static String subtitle =  StringTable.descentDesc;

	private StatValue altitudeStatistic = null;										// necessary for the dependency on altitude
	private int loss = 0;
}
