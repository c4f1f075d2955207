package app.geo;

/**
 * A reference ellipsoid for the UTM conversions: its name, semi-major axis in metres and
 * eccentricity squared.
 */
public class Ellipsoid {
   public String name;
   public double semiMajorAxis;
   public double eccentricitySquared;

   public Ellipsoid(String name, double semiMajorAxis, double eccentricitySquared) {
      this.name = name;
      this.semiMajorAxis = semiMajorAxis;
      this.eccentricitySquared = eccentricitySquared;
   }
}
