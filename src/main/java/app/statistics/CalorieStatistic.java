package app.statistics;

import app.geo2.GpsFix;
import app.track3.Track;
import app.track3.TrackPoint;
import statistics.RouteSettingsRegistry;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

/**
 * Feeds track points into the sink for the activity type and shows valueAt of that sink's energy.
 */
public class CalorieStatistic extends AbstractStatistic {

	public static int instanceIndex = -3000000;


	private TrackPoint lastPoint;

	public CalorieStatistic(int index) {
		super(index, 3);
		instanceIndex = index;

	}


	@Override
	public void update(GpsFix fix, int updateSource) {
		RouteSettingsRegistry sinks = RouteSettingsRegistry.getInstance();
		TrackSession session = AppContext.getApplication().getTrack();

		Track track = session.getLastTrack();

		if (track != null && track.getActivityType() != null) {

			// Feed the second-to-last point once, as the last one may still change
			if (track.getPointCount() > 1) {
				final TrackPoint prevPoint = track.getPoint(track
						.getPointCount() - 2);

				// The reference comparison ensures each point is added only once.
				if (lastPoint != prevPoint) {
					sinks.sinkFor(track.getActivityType()).addPoint(
							prevPoint.getTimeMillis(), prevPoint);
					lastPoint = prevPoint;
				}
			}

			int val = valueAt(sinks.sinkFor(track.getActivityType()).getEnergy(), sinks);
			// Negative results are shown as 0.
			if (val < 0) {
				value = 0;
			} else {
				value = val;
			}
			refreshObserver();
		}
	}

	@Override
	public int getDefaultPriority() {
		return 14;
	}
}
