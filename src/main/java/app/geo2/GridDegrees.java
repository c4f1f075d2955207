package app.geo2;

/**
 * Projection of latitude and longitude onto the non-negative degree coordinates that the grid
 * indexes count their cells in, the same shift that GridMath applies: latitude from the south
 * pole, longitude from 180° west.
 */
public class GridDegrees {

	/**
	 * Example: -90 gives 0, 0 gives 90 and 90 gives 180.
	 */
	public static double projectLatitude(double latitude) {
		return latitude + 90.0;
	}

	/**
	 * Example: -180 gives 0, 0 gives 180 and 180 gives 360.
	 */
	public static double projectLongitude(double longitude) {
		return longitude + 180.0;
	}
}
