/*
 * Tracks distance from the route start. Each fix goes through onPosition, which prefers the first
 * track's getDistanceAt for the position. Failing that it uses the total distance of the last or
 * current track. Only when there is no track at all does it sum straight-line steps between
 * successive positions. previousPosition and lastPosition carry state between calls, and reset
 * clears both.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.stats.StatValue;
import app.track3.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackSession;

public class DistanceFromStartStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private Coordinate previousPosition = null;

	private Coordinate lastPosition = null;



	public DistanceFromStartStatistic(int index) {
		super(index, StringTable.distanceKm,
				StringTable.distanceDesc, 1000,
				"statistic_distance_start.svg", 4);

		instanceIndex = index;
	}

	@Override
	public void onPosition(Coordinate coordinate, int source) {
		int d = -3000000;

		this.lastPosition = coordinate;


		// The first position only seeds previousPosition and sets value to 0. Readiness stays
		// unchanged until a second position arrives.
		if (this.previousPosition == null) {
			this.previousPosition = coordinate;
			this.value = 0;

			return;
		} else {
			d = (int) this.previousPosition.distanceTo(coordinate);
		}

		TrackSession trackSession = AppContext.getApplication()
				.getTrack();
		Track track = trackSession.getFirstTrack();

		if (track != null) {
			int distance = track.stats.getDistanceAt(coordinate);


			// While value still holds the sentinel -3000000, it becomes 0 instead of the measured
			// distance.
			if (this.value != -3000000) {
				this.value = distance;
			} else {
				this.value = 0;
			}

		} else {
			track = trackSession.getLastTrack();
			if (track == null)
				track = trackSession.getCurrentTrack();

			if (track != null) {
				this.value = (int) track.stats.getTotalDistance();
			} else {
				// Accumulates the straight-line step d; for example, 0 followed by steps of 40 and
				// 35 gives 75.
				if (this.value != -3000000) {
					this.value += d;
				} else {
					this.value = 0;
				}
			}
		}

		// Advances the step baseline so the next call measures from this position.
		this.previousPosition = this.lastPosition;

		ready = true;
		refreshObserver();
	}


	@Override
	public void update(GpsFix gpsFix, int updateSource) {
		if (gpsFix != null)
			onPosition(gpsFix.getLocation(), updateSource);
	}


	@Override
	public int getDefaultPriority() {
		return 21;
	}

	@Override
	public boolean isSupported() {
		return super.isSupported() && !isTrackActive();
	}

	@Override
	public void reset() {
		super.reset();
		lastPosition = previousPosition = null;
	}

}
