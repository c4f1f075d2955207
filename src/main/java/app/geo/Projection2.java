/*
 * Base for pixel/coordinate projections, and the factory that picks one from a text line. The
 * default conversions depend on minX, minY, maxX and maxY, which only computeBounds fills from the
 * subclass's projectCoords. A subclass relying on these defaults must call computeBounds before
 * any conversion; pixelToCoord then maps a pixel linearly into projected space and calls
 * unprojectCoords.
 */
package app.geo;

import app.core.TextUtils2;
import app.geo2.Coordinate;

/**
 * Converts between coordinates and map pixels, interpolating between the
 * first and third reference point of the default section.
 */
public abstract class Projection2 {
    /**
     * Holds every section passed in, but only the first one, kept in defaultParameter, is used by
     * this class.
     */
    public ReferenceSection[] parameters;
    /**
     * Stays null when the array is null or empty, and then computeBounds and the default
     * conversions throw NullPointerException.
     */
    public ReferenceSection defaultParameter;
    /**
     * Projected positions of reference points 0 and 2. "min" and "max" are only labels, since the
     * values are not sorted. They stay 0 until computeBounds runs, and equal values make the
     * interpolation divide by zero.
     */
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public Projection2(final ReferenceSection[] parameters) {
        this.parameters = parameters;
        if (parameters != null && parameters.length > 0) {
            final ReferenceSection section = parameters[0];
            this.defaultParameter = section;
        }
    }

    protected Projection2() {
    }

    /**
     * An empty or null line yields a UTM projection with null parameters. Otherwise the first
     * comma-separated token, compared without case, picks the subclass, and the whole token array
     * is passed on, so each subclass reads its own values from index 1. An unknown token throws.
     */
    public static Projection2 fromString(String parametersLine,
            final ReferenceSection[] regions) throws Exception {
        if (parametersLine == null || parametersLine.length() == 0) {
            return new UtmProjection(null, regions);

        }
        final String parameters[] = TextUtils2.split(parametersLine, ',', 99);

        if (parameters.length < 1) {
            throw new Exception("Invalid Parameterstring detected: "
                    + parametersLine);
        }

        if (parameters[0].equalsIgnoreCase("UTM")) {
            return new UtmProjection(parameters, regions);
        } else if (parameters[0].equalsIgnoreCase("CH1903")
                || parameters[0].equalsIgnoreCase("CH1904")) {
            return new SwissGridConverter(parameters, regions);
        } else if (parameters[0].equalsIgnoreCase("LEGACY")) {
            return new NearestSectionProjection(parameters, regions);
        } else if (parameters[0].equalsIgnoreCase("POLY")) {
            return new PolynomialProjection(parameters, regions);
        } else if (parameters[0].equalsIgnoreCase("GEO")) {
            return new GridProjection(parameters, regions);
        } else if (parameters[0].equalsIgnoreCase("OSM")) {
            return new OsmProjection(parameters, regions);
        } else {
            throw new Exception("Projection not found: " + parametersLine);
        }
    }

    /**
     * Truncates toward zero, then adds one when the dropped fraction is at least 0.5, so 2.5 gives
     * 3 and 2.49 gives 2. For negative input the fraction is never positive, so -1.6 gives -1.
     */
    public static int round(double x) {
        int xx = (int) x;
        final double diff = x - xx;
        if (diff >= 0.5) {
            xx++;
        }
        return xx;
    }

    /**
     * Requires defaultParameter to hold at least three reference points.
     */
    protected void computeBounds() {

        MapPoint p1 = defaultParameter.referencePoints[0];
        MapPoint p2 = defaultParameter.referencePoints[2];

        double[] p1Projected = projectCoords(p1.latLon.getLatitude(),
                p1.latLon.getLongitude());
        this.minX = p1Projected[0];
        this.minY = p1Projected[1];

        double[] p2Projected = projectCoords(p2.latLon.getLatitude(),
                p2.latLon.getLongitude());
        this.maxX = p2Projected[0];
        this.maxY = p2Projected[1];
    }

    protected abstract double[] projectCoords(double lat, double lon);

    public Coordinate pixelToCoord(int x, int y) {
        MapPoint p1 = defaultParameter.referencePoints[0];
        MapPoint p2 = defaultParameter.referencePoints[2];

        // Example: reference pixels 0 and 1000 with minX 500000 and maxX 510000; x = 250 gives
        // 500000 + 0.25 * 10000 = 502500.
        double targetXProjected = minX
                + ((double) (x - p1.pixelX) / (p2.pixelX - p1.pixelX))
                * (maxX - minX);

        double targetYProjected = minY
                + ((double) (y - p1.pixelY) / (p2.pixelY - p1.pixelY))
                * (maxY - minY);

        final double[] latLon = unprojectCoords(targetXProjected,
                targetYProjected);

        return new Coordinate(latLon[0], latLon[1], 0);
    }

    public int[] coordToPixel(Coordinate target) {
        return coordToPixelInto(target, null);
    }

    public int[] coordToPixelInto(Coordinate target, int[] buffer) {

        double[] projected = projectCoords(target.getLatitude(),
                target.getLongitude());

        double projectedX = projected[0];
        double projectedY = projected[1];

        MapPoint p1 = defaultParameter.referencePoints[0];
        MapPoint p2 = defaultParameter.referencePoints[2];

        // Runs the pixelToCoord mapping in reverse: in the same example projectedX 502500 gives 0
        // + 0.25 * 1000 = 250.
        double px = p1.pixelX
                + ((projectedX - minX) / (maxX - minX))
                * (p2.pixelX - p1.pixelX);
        double py = p1.pixelY
                + ((projectedY - minY) / (maxY - minY))
                * (p2.pixelY - p1.pixelY);

        // A null buffer gets a new array, which is how coordToPixel is served.
        if (buffer == null) {
            return new int[] { round(px), round(py) };
        } else {
            buffer[0] = round(px);
            buffer[1] = round(py);
            return buffer;
        }
    }

    protected abstract double[] unprojectCoords(double mapX, double mapY);
}
