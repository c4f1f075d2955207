package app.track3;

import app.geo2.Coordinate;

/** Receives a stream of timed positions. */
public interface PositionSink {
	/** Adds point at time 'time'. */
	void addPoint (long time, Coordinate point); 
	
	/** Returns the energy so far, or -1 while too few points were added. */
	int getEnergy (); 	
}
