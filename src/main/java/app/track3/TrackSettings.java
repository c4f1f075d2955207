package app.track3;

import app.geo2.GpsFix;

/** Position with paused and auto-centered states. */
public interface TrackSettings extends GpsFix {
	boolean isPaused (); 
	
	boolean isAutoCentered (); 
}
