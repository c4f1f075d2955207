package app.track3;

import app.core.ObjectList;
import app.core.RangeView;
import app.geo2.Coordinate;

/** Source of track points and position cache for path tracking */
public interface TrackSource {
	/** Returns the track points */
	ObjectList<TrackPoint> getTrack (); 

	RangeView<TrackPoint> getSegmentsAt (Coordinate position); 
	
	/** Returns the position cache */
	TrackPositionCache getCache (); 
}
