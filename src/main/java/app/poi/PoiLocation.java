package app.poi;

import app.geo2.Coordinate;

/**
 * The position of a POI: its geographic coordinate and the screen pixel it was last projected to
 * by a map view (see PoiSelection.updatePixel).
 */
public class PoiLocation {

	private final Coordinate coordinate;

	/** Screen pixel position, filled in when a bound map view projects the coordinate. */
	public int x;

	public int y;

	public PoiLocation(final Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public PoiLocation(final double latitude, final double longitude, final double altitude) {
		this(new Coordinate(latitude, longitude, (float) altitude));
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}
}
