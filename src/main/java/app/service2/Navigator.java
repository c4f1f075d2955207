/*
 * One method takes a start and an end Coordinate.
 */
package app.service2;

import app.geo2.Coordinate;

public interface Navigator {
	
	public void navigate (Coordinate from, Coordinate to);
	
}
