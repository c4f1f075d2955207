package trail;

import app.filter.AverageFilter;
import app.geo2.Coordinate;

/**
 * Follows the altitude along successive fixes and smooths it, so that single jumps of the GPS
 * altitude do not show in the track.
 */
public class AltitudeSmoother {
	/**
	 * The altitudes of the last five fixes, each with the same weight; from the first fix on.
	 */
	private final AverageFilter altitudes = new AverageFilter(5, 1);

	/**
	 * Replaces the coordinate's altitude with the average over it and the fixes before.
	 */
	public void update(Coordinate coordinate) {
		coordinate.setAltitude(altitudes.filter(coordinate.getAltitude(), 1));
	}
}
