package app.service2;

import app.geo2.Coordinate;

public interface RegionListener {
	
	public void onRegionChanged (Coordinate previous, Coordinate current);
	
}
