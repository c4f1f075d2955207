/*
 * Converts between latitude/longitude and pixels on a Web Mercator tile grid, where the world is
 * 2^zoom tiles across and each tile is 256 pixels, or 512 when tileScale is 2. Both conversion
 * directions are overridden outright, so the base interpolation and computeBounds are not used,
 * and projectCoords and unprojectCoords return null.
 */
package app.geo;

import app.core.AppLog;
import app.core.MathUtil;
import app.geo2.Coordinate;

public class OsmProjection extends Projection2 {

    private int zoomLevel;
    // 2 for high-resolution tiles, 1 otherwise
    private int tileScale = 1;

    /**
     * Reads the zoom from parameters[1] and a scale flag from parameters[2]; "H" in any case gives
     * 2, other text gives 1, and a missing third part keeps the 1 set by the delegated
     * constructor.
     */
    public OsmProjection(String[] parameters, ReferenceSection[] regions) {
        this(Integer.valueOf(parameters[1]).intValue(), regions, false);
        if (parameters.length > 2 && parameters[2] != null) {
            tileScale = parameters[2].equalsIgnoreCase("H") ? 2 : 1;
        }
    }

    public OsmProjection(int zoom, ReferenceSection[] regions, boolean doubleScale) {
        super(regions);

        this.zoomLevel = zoom;
        tileScale = doubleScale ? 2 : 1;
    }

    @Override
    protected double[] projectCoords(double lat, double lon) {
        return null;
    }

    @Override
    public Coordinate pixelToCoord(int x, int y) {
        final double n;
        double lat_deg, lng_deg, lat_rad;

        // 2 << zoomLevel - 1 parses as 2 << (zoomLevel - 1), which is 2^zoom for zoom >= 1.
        // Example at zoom 1, scale 1: y = 256 gives (1 - 1 * 2 / 2) * PI = 0, so latitude is
        // 2*atan(e^0) - PI/2 = 0.
        n = (1.0 - y / ((double) (tileScale*256)) * 2.0 / (2 << zoomLevel - 1)) * Math.PI;
        lat_rad = (2.0 * MathUtil.atan(MathUtil.exp(n)) - (Math.PI / 2.0));
        lat_deg = lat_rad * 180.0 / Math.PI;
        // Same example: x = 256 gives 256/256/2*360 - 180 = 0 degrees, while pixels left of 0 or
        // past the world width land outside +/-180 and are rejected below with null.
        lng_deg = x / ((double) (tileScale*256)) / (2 << zoomLevel - 1) * 360.0 - 180.0;
        if (lat_deg < -90 || lat_deg > 90) {
            AppLog.logErrorLine("toCoordinate: " + x + "," + y + " Invalid Latitude: " + lat_deg);
            return null;
        }
        if (lng_deg < -180 || lng_deg > 180) {
            AppLog.logErrorLine("toCoordinate: " + x + "," + y + " Invalid Longitude: " + lng_deg);
            return null;
        }
        return new Coordinate(lat_deg, lng_deg, 0);
    }

    /**
     * At zoom 1, (0, 0) gives tileX = 180/360*2 = 1 and n = (1 - 0/PI)/2*2 = 1, so both pixels are
     * 256. A null buffer gets a fresh array, which serves the inherited coordToPixel.
     */
    @Override
    public int[] coordToPixelInto(Coordinate target, int[] buffer) {

        double lat_rad, n, tileX;

        lat_rad = target.getLatitude() * Math.PI / 180.0;
        // This holds the longitude as a fraction of the world width times
        // 2^zoom, not radians.
        tileX = target.getLongitude();
        tileX += 180.0;
        tileX /= 360.0;
        tileX *= (2 << zoomLevel - 1);

        n = MathUtil.ln(Math.tan(Math.PI / 4 + lat_rad / 2));
        n = 1 - (n / Math.PI);
        n /= 2.0;
        n *= (2 << zoomLevel - 1);

        if (buffer == null) {
            buffer = new int[2];
        }

        // Adding 0.5 before the int cast rounds non-negative values to nearest, and the - 0 terms
        // leave the value unchanged.
        buffer[0] = (int) (256 * (tileX - 0) * tileScale + 0.5);
        buffer[1] = (int) (256 * (n - 0) * tileScale + 0.5);

        return buffer;
    }

    @Override
    protected double[] unprojectCoords(double mapX, double mapY) {
        return null;
    }

    public boolean isDoubleScale() {
        return tileScale > 1;
    }

}
