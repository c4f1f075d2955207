/*
 * On each update, derives the descent rate from the session's last track. The rate is altitude
 * loss divided by descent time in units of 3600, once that time passes 600.
 */
package app.statistics;

import app.geo2.GpsFix;
import app.stats.StatManager;
import app.stats.StatValue;
import app.track3.Track;

import fendelor.apps.common.AppContext;

import shared.onyx.lang.StringTable;

/***
 * 
 * Gibt die durchschnittliche Abstiegsgeschwindigkeit pro Stunde bei aktueller Fahrzeit und aktueller
 * Gesamt-Hoehenmeter-Abstieg an.
 */
public class AltitudeLossPerHour extends StatValue {

	public AltitudeLossPerHour(int typeKey) {
		super(typeKey, title, subtitle, "statistic_hoehe_loss.svg", 3);
		AltitudeLossPerHour.typeKey = typeKey;
	}

	@Override
	public void update(GpsFix fix, int quality) {
		
		StatManager statman = (StatManager) StatManager.getInstance();

		Track currentTrack = AppContext.getApplication().getTrack().getLastTrack();
		
		if(currentTrack != null){
			float avgRatio = currentTrack.stats.getAltitudeLoss();
			long time = currentTrack.stats.getDescentTime() ;
			// With no track, or when the thresholds fail, value keeps its previous number;
			// observers are refreshed either way.
			if(avgRatio > 0 && time > 10*60){
				// Example: loss 450 over time 5400 gives 450 / 1.5 = 300.
				value = (int)(avgRatio / (time/3600.0));
			}
		}
		refreshObserver();
	}

	@Override
	public int getDefaultPriority() {
		return 12;
	}

	public static int typeKey = -3000000;
	private static String title =  StringTable.descentPerHour;
	private static String subtitle = StringTable.descentPerHourDesc;
}
