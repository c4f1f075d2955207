/*
 * Maps between pixels and coordinates with four independent nine-term polynomials read from a
 * parameter list. Two polynomials turn pixel x/y into latitude and longitude, and the other two
 * turn latitude/longitude into pixel x and y. pixelToCoord, coordToPixel and coordToPixelInto are
 * all overridden, so the base interpolation is not used and projectCoords and unprojectCoords
 * return null.
 */
package app.geo;

import app.geo2.Coordinate;

public class PolynomialProjection extends Projection2 {

    private Polynomial latPoly;
    private Polynomial lonPoly;
    private Polynomial pixelXPoly;
    private Polynomial pixelYPoly;

    /**
     * parameters[0] is the projection tag, and indices 1-9 feed latPoly, 10-18 lonPoly, 19-27
     * pixelXPoly and 28-36 pixelYPoly, which is why exactly 37 entries are required.
     */
    public PolynomialProjection(String[] parameters, ReferenceSection[] regions)
            throws Exception {
        super(regions);
        if (parameters == null || parameters.length != 37) {
            throw new Exception(
                    "PolynomProjection requires 37 parameters, UTM and 4x9 polynomial coefficients!");
        }
        latPoly = new Polynomial(parseCoefficients(parameters, 1));
        lonPoly = new Polynomial(parseCoefficients(parameters, 10));
        pixelXPoly = new Polynomial(parseCoefficients(parameters, 19));
        pixelYPoly = new Polynomial(parseCoefficients(parameters, 28));
    }

    /**
     * Copies nine consecutive entries from start onward; a non-numeric entry throws
     * NumberFormatException from Double.parseDouble.
     */
    private double[] parseCoefficients(String[] parameters, int start) {
        double[] coefficients = new double[9];
        if (parameters.length < start + 9)
            throw new IllegalArgumentException("Not enough parts!");

        for (int i = start; i < start + 9; i++)
            coefficients[i - start] = Double.parseDouble(parameters[i]);
        return coefficients;
    }

    @Override
    protected double[] projectCoords(double lat, double lon) {
        return null;
    }

    @Override
    public Coordinate pixelToCoord(int x, int y) {

        return new Coordinate(latPoly.evaluate(x, y), lonPoly.evaluate(x, y), 0);
    }

    /**
     * Latitude is passed as the polynomial's x and longitude as its y, and both results go through
     * Projection2.round.
     */
    @Override
    public int[] coordToPixel(Coordinate target) {
        return new int[] { round(pixelXPoly.evaluate(target.getLatitude(),
                target.getLongitude())),
                round(pixelYPoly.evaluate(target.getLatitude(),
                        target.getLongitude())) };
    }

    @Override
    public int[] coordToPixelInto(Coordinate target, int[] buffer) {
        buffer[0] = round(pixelXPoly.evaluate(target.getLatitude(),
                target.getLongitude()));
        buffer[1] = round(pixelYPoly.evaluate(target.getLatitude(),
                target.getLongitude()));
        return buffer;
    }

    @Override
    protected double[] unprojectCoords(double mapX, double mapY) {
        return null;
    }

    /** Second-order polynomial in x and y with nine coefficients. */
    static class Polynomial {

        private double[] coefficients;

        public Polynomial(double[] coefficients) {
            this.coefficients = coefficients;
        }

        /**
         * Terms in coefficient order are 1, x, y, x², y², xy, x²y, xy², x²y². With coefficients
         * {1, 2, 0, ..., 0}, evaluate(3, 5) is 1 + 2*3 = 7.
         */
        public double evaluate(double x, double y) {
            return coefficients[0] + coefficients[1] * x + coefficients[2] * y
                    + coefficients[3] * x * x + coefficients[4] * y * y
                    + coefficients[5] * x * y + coefficients[6] * x * x * y
                    + coefficients[7] * x * y * y + coefficients[8] * x * x * y
                    * y;
        }

    }

}
