package geometry;

/**
 * Angle and distance conversions for the measurements in GeometryBounds.
 */
public final class UnitConversion {

    // mean Earth radius in metres
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private UnitConversion() {
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Turns a central angle in radians into a distance along the Earth's surface in the given
     * units; an unknown unit name throws an IllegalArgumentException.
     */
    public static double convertDistance(double radians, String units) {
        switch (units) {
            case "radians":
                return radians;
            case "degrees":
                return radians * 180.0 / Math.PI;
            case "meters":
            case "metres":
                return radians * EARTH_RADIUS_METERS;
            case "kilometers":
            case "kilometres":
                return radians * EARTH_RADIUS_METERS / 1000.0;
            case "miles":
                return radians * EARTH_RADIUS_METERS / 1609.344;
            case "nauticalmiles":
                return radians * EARTH_RADIUS_METERS / 1852.0;
            case "feet":
                return radians * EARTH_RADIUS_METERS / 0.3048;
            default:
                throw new IllegalArgumentException("Unknown distance unit: " + units);
        }
    }
}
