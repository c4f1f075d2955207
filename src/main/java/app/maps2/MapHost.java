/*
 * Declares a host that receives track points, binds a recorder to a track, and exposes that
 * recorder.
 */
package app.maps2;

import app.track3.Track;
import app.track3.TrackPoint;
import app.track4.TrackRecorder;

public interface MapHost {

	void onPoint(TrackPoint point, boolean END);

	void bind(TrackRecorder view, Track track);
	
	TrackRecorder getSurface();
	
}
