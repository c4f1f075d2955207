/*
 * Computes the energy of the first track in a single pass when a position arrives. It uses the
 * position sink for the track's activity, or for HIKE when none is set. The fix-driven update does
 * nothing. The value stays at the sentinel -3000000 until it is computed, which also keeps
 * onPosition from repeating the work.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.core.MathUtil;
import app.model.Terrain;
import app.track3.Track;
import app.track3.PositionSink;
import statistics.RouteSettingsRegistry;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

public class TrackCalorieStatistic extends AbstractStatistic {

	public static int instanceIndex = -3000000;


	public TrackCalorieStatistic(int index) {
		super(index, 4);
		TrackCalorieStatistic.instanceIndex = index;

	}

	private Terrain activityOf(Track track) {
		return track.getActivityType() == null ? Terrain.HIKE
				: track.getActivityType();
	}


	@Override
	public void update(GpsFix fix, int updateSource) {
	}

	@Override
	public void onPosition(final Coordinate coord, final int source) {
		RouteSettingsRegistry sinks = RouteSettingsRegistry.getInstance();
		TrackSession session = AppContext.getApplication().getTrack();

		// Computed only once, while no value is set
		if (this.value == -3000000) {
			Track track = session.getFirstTrack();
			if (track != null) {
				// The sink cache is cleared both before and after the computation.
				sinks.clearCache();
				PositionSink sink = sinks.sinkFor(activityOf(track));

				// With no sink for the activity, the value stays at the sentinel and the next
				// position tries again.
				if (sink != null) {
					int val = valueAt(track.stats.computeEnergy(sink), sinks);

					// Negative energy results are shown as 0.
					this.value = MathUtil.max(val, 0);
					refreshObserver();
					sinks.clearCache();
				}
			}
		}
	}

	@Override
	public int getDefaultPriority() {
		return 23;
	}

	/**
	 * Offered only after a positive energy has been computed.
	 */
	@Override
	public boolean isSupported() {
		return value > 0;
	}

}
