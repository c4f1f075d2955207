package app.geo;

import app.geo2.Coordinate;

public interface Projection
{
	public Coordinate gridToLocation(int x, int y);
	/** Rechnet Koordinaten in eine Rasterposition um. */
	public int[] locationToGrid(Coordinate loc);

	/**
	 * The meaning of the returned object is left to the implementation.
	 */
	public Object getRawData();
}
