/*
 * Maps between pixels and coordinates linearly, with one scale in degrees per pixel measured from
 * reference point 0. Latitude falls as y grows and longitude rises with x.
 */
package app.geo;

import app.geo2.Coordinate;

public class GridProjection extends Projection2
{
	public double scale;

	public GridProjection(String line[], ReferenceSection[] calibration) throws Exception {
		super (calibration);
		if (line == null || line.length != 3) {
			throw new Exception ("GeoProjection requires 3 parameters!"); //$NON-NLS-1$
		}
		// A non-numeric third parameter makes parseDouble throw, so construction fails.
		scale = Double.parseDouble (line[2]);
	}
	
	@Override
	protected double[] projectCoords(double displayX, double displayY) {
		return null;
	}
	
	@Override
	public Coordinate pixelToCoord(int x, int y) {
		MapPoint p[] = defaultParameter.referencePoints;
		MapPoint a   = p[0];
		MapPoint b   = p[2];

		// Example: point 0 at 50/10, scale 0.01, pixel (30, 50) gives 49.5/10.3.
		double lat = a.latLon.getLatitude()  - y * scale;
		double lon = a.latLon.getLongitude() + x * scale;
		return new Coordinate (lat, lon, 0f);
	}
	
	@Override
	public int[] coordToPixel(Coordinate coords) {
		return toGridIndices(coords, null, 1);
	}
	
	@Override
	public int[] coordToPixelInto(Coordinate coords, int[] buffer) {
		return toGridIndices (coords, buffer, 1);
	}
	
	@Override
	protected double[] unprojectCoords(double mapX, double mapY) {
		return null;
	}

	public int[] toGridIndices(Coordinate coords, int[] buffer, int zoomFactor) {
		MapPoint p[] = defaultParameter.referencePoints;
		MapPoint a = p[0];
		MapPoint b = p[2];

		// Signed offsets, so positions west of or north of point 0 give negative
		// indices. A larger zoomFactor gives more pixels per degree.
		double x = (coords.getLongitude() - a.latLon.getLongitude()) / (scale / zoomFactor);
		// A zoomFactor of 2 halves the degrees per pixel, doubling both indices.
		double y = (a.latLon.getLatitude() - coords.getLatitude()) / (scale / zoomFactor);

		if (buffer == null) {
			return new int[] { round(x), round(y) };
		} else {
			buffer[0] = round(x);
			buffer[1] = round(y);
			return buffer;
		}
	}

}
