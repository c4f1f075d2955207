/*
 * Base for statistics computed from the session's track on each position. Subclasses return a
 * value or null, and null marks the statistic not ready with value -3000000. update does nothing,
 * so only onPosition changes the value.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.stats.StatValue;
import app.track3.Track;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

public abstract class TrackStatistic extends StatValue {

	protected TrackStatistic(int typeKey, String title, String label, int divisor, String icon, int precision) {
		super(typeKey, title, label, divisor, icon, precision);
	}
	
	protected abstract Integer computeValue(Track track);
	
	@Override
	public void onPosition(Coordinate coordinates, int quality) {
		
		TrackSession session = AppContext.getApplication().getTrack();
		// Uses the first track, whereas the per-fix statistics read the last one.
		Track currentTrack = session.getFirstTrack();
		
		Integer rawValue = (currentTrack != null ? computeValue(currentTrack) : null);
		if (rawValue == null) {
			ready = false;
			value = -3000000;
		}
		else {
			ready = true;
			value = rawValue;	
		}
		
		refreshObserver();
	}

	@Override
	public void update(GpsFix fix, int quality) {
	}
}
