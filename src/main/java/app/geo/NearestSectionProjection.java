/*
 * Maps a coordinate to pixels on a map made of reference sections by choosing the section whose
 * centre (midpoint of reference points 0 and 2) is nearest in summed absolute latitude and
 * longitude difference, then letting that section convert it; reverse mapping and the projection
 * hooks return null.
 */
package app.geo;

import app.geo2.Coordinate;

public class NearestSectionProjection extends Projection2 {
	public NearestSectionProjection(String[] params, ReferenceSection[] sections) {
		super(sections);
	}

	protected double[] projectCoords(double latd, double altd) {
		return null;
	}

	public Coordinate pixelToCoord(int x, int y) {
		return null;
	}

	public int[] coordToPixel(Coordinate c) {
		return coordToPixelInto(c, null);
	}

	/**
	 * A given xy array is filled; null makes a new one.
	 */
	public int[] coordToPixelInto(Coordinate c, int[] xy) {
		if (parameters == null)
			return null;
		if (xy == null) {
			xy = new int[2];
		}

		// With one section no distance is computed.
		if (parameters.length == 1)
			return (int[]) parameters[0].toPixel(c, xy);

		// find the section whose centre is nearest to the coordinate
		double minDist = 100000;
		int nearest = -1;
		for (int i = 0 ; i < parameters.length ; i++) {
			double lat = (parameters[i].referencePoints[0].latLon.getLatitude() + parameters[i].referencePoints[2].latLon.getLatitude()) / 2;
			double lon = (parameters[i].referencePoints[0].latLon.getLongitude() + parameters[i].referencePoints[2].latLon.getLongitude()) / 2;

			double latDist = c.getLatitude() - lat;
			double lonDist = c.getLongitude() - lon;

			double mapDist = Math.abs(latDist) + Math.abs(lonDist);
			if (mapDist < minDist) {
				minDist = mapDist;
				nearest = i;
			}
		}

		if (nearest < 0)
			return null;

		return (int[]) parameters[nearest].toPixel(c, xy);
	}

	protected double[] unprojectCoords(double x, double y) {
		return null;
	}

}
