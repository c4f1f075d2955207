/*
 * Turns position updates from a Tracker into recorded track points. An update that reports a
 * position sets the track's pending point. Those that also pass the accuracy and type checks
 * update climb statistics, and are stored as samples only when more than intervalMeters from the
 * last stored sample.
 */
package app.track4;

import app.bootstrap.AppBootstrap;
import app.geo2.Coordinate;
import app.geo2.FixListener;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track3.TrackSettings;

public class LocationRecorder implements FixListener {
	private int intervalMeters = 10;
	private Track track;
	private boolean minimumReached;

	public LocationRecorder(Track t) {
		track = t;
		try {
			// Keeps the 10-metre default when the preference cannot be read.
			this.intervalMeters = AppBootstrap.getHandler().getPreferences().getInt("record intervall meters");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFix(Tracker tracker, GpsFix fix) {
		if (tracker == null) {
			track.markSegmentBreak(false);
			return;
		}

		if (tracker.getState() != 1 || fix == null)
			return;

		Coordinate location = fix.getLocation();

		if (fix.isFixed() == false) {
			return;
		}

		int satelliteCount = fix.getSatelliteCount();
		if (satelliteCount == 131072)
			return;

		track.pendingPoint = new TrackPoint(location, null, null);
		if(track.getMapSource()!=null) {
			track.refreshPoint(track.pendingPoint);
		}
		
		float accuracy = fix.getAccuracy();

		// consider accuracy here
		if (accuracy != -1.0F) {
			// -1 means no accuracy reported; any other negative or above 1000 is taken as a bad fix
			// and dropped.
			if (accuracy < 0 || accuracy > 1000.0F) {
				return;
			}
		}
		if (fix instanceof TrackSettings) {
			TrackSettings ls = (TrackSettings) fix;
			if (ls.getFixType() < 3) {
				// Once a type of 3 or more has been seen, later updates with a lower type are
				// dropped.
				if (minimumReached) {
					return;
				}
			} else {
				minimumReached = true;
			}
		}
		
		// Example: with the 10-metre default, a location 8 m from the last sample is not stored
		// and one 12 m away is; the first update is stored since no sample exists yet.
		boolean minimumDistanceMet = track.pendingSample == null
				||
		(int) Math.abs(location.distanceTo(track.pendingSample)) > intervalMeters;

		if (minimumDistanceMet) {
			track.pendingSample = location;

			TrackPoint p = track.addSampleFull(location, null, track.isClosed());

			if (track.model.points.size() == 1) {
				p.time = track.createdAt / 1000;
			}

		}

		track.stats.updateClimb(location);
	}

	@Override
	public int getInterval() {
		return 2;
	}
}
