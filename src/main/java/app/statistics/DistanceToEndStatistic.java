/*
 * Shows how much of the first track's distance remains after the track point nearest the current
 * position. onPosition does the work, and update forwards the fix location when the fix is not
 * null.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.stats.StatValue;
import app.track3.Track;
import app.track3.TrackPoint;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class DistanceToEndStatistic extends StatValue {

	public static int instanceIndex = -3000000;



	public DistanceToEndStatistic(int index) {
		super(index, StringTable.targetDistanceKm,
				StringTable.targetDistanceDesc, 1000,
				"statistic_distance_end.svg", 4);

		instanceIndex = index;
	}


	@Override
	public void onPosition(final Coordinate coordinate, int source) {

		Track track = AppContext.getApplication().getTrack().getFirstTrack();

		// With no first track the value is 0 and ready is false.
		if (track == null) {
			ready = false;
			value = 0;
			return;
		}

		final TrackPoint nearest = track.stats.locate(coordinate);
		// Remaining distance is the total distance minus the nearest point's distance field, e.g.
		// 12000 - 4500 = 7500. If locate finds no point, the full total is used.
		int distance = nearest == null ? (int) track.stats.distance()
				: (int) track.stats.distance() - nearest.distance;



		// A sentinel value is replaced by 0 rather than by the computed distance.
		if (value != -3000000) {
			this.value = distance;
		} else {
			this.value = 0;
		}

		this.ready = true;

		refreshObserver();
	}

	@Override
	public void update(final GpsFix coord, final int updateSource) {
		if (coord != null)
			onPosition(coord.getLocation(), updateSource);
	}


	@Override
	public int getDefaultPriority() {
		return 20;
	}

	@Override
	public boolean isSupported() {
		return super.isSupported() && !isTrackActive();
	}

}
