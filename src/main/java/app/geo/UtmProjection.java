package app.geo;

import app.core.TextUtils2;

/**
 * The UtmProjection is a special case of the {@link Projection2} class serving
 * WGS84 universal transverse mercator (utm) coordinates. The specialtiy of this
 * projection class is that the image reference points are used to determine the
 * projection's central meridian.
 * <p/>
 * Provides reverse conversion back to Lat/Long.
 * <p/>
 */
public class UtmProjection extends Projection2 {
   private double originLatitude;
   private double centralMeridian;
   private double falseEasting;
   private double falseNorthing;
   private Ellipsoid ellipsoid;
   private double meridianScale;
   private double meridianCoefB;
   private double meridianCoefC;
   private double meridianCoefD;

   private static UtmProjection sharedInstance;

   /**
    * Column letters by zone modulo 3; toGridReference indexes this with the easting in 100 km
    * minus one.
    */
   private static char[][] bandLetters = {
      {'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'},
      {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H'},
      {'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R'}};

   private static char[] squareLetters = {
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
      'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V'};

   public UtmProjection(String[] params, ReferenceSection[] sections) throws Exception {
      super(sections);

      this.originLatitude = 0;
      this.centralMeridian = 0;
      this.falseEasting = 0;
      this.falseNorthing = 0;
      this.ellipsoid = null;

      // Without explicit parameters the central meridian is fitted
      // to the first reference section.
      if (params == null || params.length < 3) {
         // Without at least three params, WGS-84 is used and the central meridian is searched for
         // from the first section.
         initEllipsoid(Ellipsoids.ellipsoidAt(0));
         fitCentralMeridian(sections[0]);
      } else {
         initEllipsoid(Ellipsoids.ellipsoidByName(params[1]));
         // Expects params[1] to be the ellipsoid name and params[2] the central meridian in
         // degrees.
         centralMeridian = toRadians(Double.valueOf(params[2]).doubleValue());
      }

      computeBounds();
   }

   private UtmProjection() {
   }

   private void initEllipsoid(Ellipsoid aEllipsoid) {
      this.ellipsoid = aEllipsoid;
      double eccentricitySquared = aEllipsoid.eccentricitySquared;
      double eccentricitySquared2 = eccentricitySquared * eccentricitySquared;
      double eccentricitySquared3 = eccentricitySquared2 * eccentricitySquared;
      // Series coefficients of the meridian arc, computed once per ellipsoid for meridianArc.
      this.meridianScale = 1.0
         - (eccentricitySquared / 4.0)
         - (3.0 * eccentricitySquared2 / 64.0)
         - (5.0 * eccentricitySquared3 / 256.0);
      double n1 = (3.0 * eccentricitySquared / 8.0)
         + (3.0 * eccentricitySquared2 / 32.0)
         + (45.0 * eccentricitySquared3 / 1024.0);
      this.meridianCoefB = n1;
      double n2 = (15.0 * eccentricitySquared2 / 256.0)
         + (45.0 * eccentricitySquared3 / 1024.0);
      this.meridianCoefC = n2;
      this.meridianCoefD = (35.0 * eccentricitySquared3 / 3072.0);

   }

   /**
    * UTM/WGS84
    * Convert utm/zone to latitude,longitude
    *
    * @param easting  in [m]
    * @param northing in [m]
    * @param utmZone  utm zone 1..60
    * @return double[2] with latitude, longitude
    */
   public static double[] zoneToLatLon(double easting, double northing, int utmZone) {
      // Lazily shared instance, not synchronized; each call overwrites its centralMeridian, so
      // concurrent callers can disturb each other.
      if (sharedInstance == null) {
         sharedInstance = new UtmProjection();
         sharedInstance.initEllipsoid(Ellipsoids.ellipsoidByName("WGS84"));
      }
      // Central meridian of a zone; for example, zone 32 gives -183 + 192 = 9 degrees.
      sharedInstance.centralMeridian = UtmProjection.toRadians(-183 + (6 * utmZone));
      sharedInstance.falseEasting = 500000;

      return sharedInstance.unprojectCoords(easting, northing);
   }

   /**
    * Convert degree to radian
    *
    * @param degree the angle degree to convert
    * @return the angle in radian
    */
   public static double toRadians(double degree) {
      return degree * Math.PI / 180.0;
   }

   /**
    * Convert radian to degree
    *
    * @param radian the angle radian to convert
    * @return the angle in degree
    */
   public static double toDegrees(double radian) {
      return radian * 180 / Math.PI;
   }

   public static double square(double a) {
      return a * a;
   }

   public static double cube(double a) {
      return a * a * a;
   }

   public static double pow4(double a) {
      return a * a * a * a;
   }

   public static double pow5(double a) {
      return a * a * a * a * a;
   }

   public static double pow6(double a) {
      return a * a * a * a * a * a;
   }

   private static double bandLatitude(char band) {
      int i = band - 'C';
      if (i >= 13) {
         i -= 2;
      } else if (i >= 7) {
         i--;
      }
      int ilat = i * 8 - 80;
      return ilat;
   }

   private static char latitudeToBand(double latitude) {
      int l = (int) ((80.0 + latitude) / 8.0);
      if (l >= 11) {
         l += 2;
      } else if (l >= 6) {
         l++;
      }
      int c = 'C' + l;
      return (char) c;
   }

   private double meridianArc(double theta) {
      double a = ellipsoid.semiMajorAxis;
      double sine2T = Math.sin(2.0 * theta);
      double sine4T = Math.sin(4.0 * theta);
      double sine6T = Math.sin(6.0 * theta);
      return a * ((meridianScale * theta)
         - (meridianCoefB * sine2T)
         + (meridianCoefC * sine4T)
         - (meridianCoefD * sine6T));
   }

   /**
    * Leaves centralMeridian set to the last meridian tried when 9 or 15 fits within 2 m.
    */
   private void fitCentralMeridian(ReferenceSection section) throws Exception {
      if (this.ellipsoid == null) {
         throw new Exception("No reference Ellipsoid specified!");
      }

      MapPoint pt1 = section.referencePoints[0];
      MapPoint pt2 = section.referencePoints[1];

      // try the central meridians 9 and 15 first, then scan all zones
      double mismatch = meridianMismatch(section, pt1, pt2, 9);
      if (mismatch < 2) {
         return;
      }

      mismatch = meridianMismatch(section, pt1, pt2, 15);
      if (mismatch < 2) {
         return;
      }

      double bestMeridian = -1;
      double minMismatch = 10000000000d;
      // Scans the zone centers -177 to 177; the first minimum wins on ties.
      for (int meridian = -177; meridian <= 177; meridian += 6) {
         mismatch = meridianMismatch(section, pt1, pt2, meridian);
         if (mismatch < minMismatch) {
            minMismatch = mismatch;
            bestMeridian = meridian;
         }
      }
      this.centralMeridian = toRadians(bestMeridian);
   }

   /**
    * Compute a measure for the quality of the best fit length for one
    * particular meridian
    *
    * @param section     the reference section
    * @param pt1         the 1st reference section point
    * @param pt2         the 2nd reference section point
    * @param meridianLon the position of the meridian (assumed as central meridian)
    * @return a measure for meridian mismatch ([m])
    */
   private double meridianMismatch(ReferenceSection section, MapPoint pt1, MapPoint pt2, int meridianLon) {
      // Changes the instance's centralMeridian as a side effect; fitCentralMeridian relies on
      // this.
      centralMeridian = toRadians(meridianLon);

      // Setup projection values
      double[] utm1 = projectCoords(pt1.latLon.getLatitude(), pt1.latLon.getLongitude());
      double[] utm2 = projectCoords(pt2.latLon.getLatitude(), pt2.latLon.getLongitude());
      // Only the northing difference between the two points is compared; the easting is ignored.
      return Math.abs(utm1[1] - utm2[1]);
   }

   /**
    * WGS84
    * Convert from latitude,longitude to Easting,Northing with local UTM.
    *
    * @return double[3] { easting, northing, utmZone }
    */
   public static double[] latLonToUtm(double latitude, double longitude) {
      if (sharedInstance == null) {
         sharedInstance = new UtmProjection();
         sharedInstance.initEllipsoid(Ellipsoids.ellipsoidByName("WGS84"));
      }
      double[] result = new double[3];
      int zone = longitudeToZone(longitude);
      double[] easting = sharedInstance.projectRaw(
         500000, // falseEasting
         0, // falseNorthing
         0,   // originLatitude
         UtmProjection.toRadians(-183 + (6 * zone)), // centralMeridian
         latitude, longitude);
      result[0] = easting[0];
      result[1] = easting[1];
      result[2] = zone;
      return result;
   }

   @Override
   protected double[] projectCoords(double latitude, double longitude) {
      if (ellipsoid == null) {
         throw new RuntimeException("No reference Ellipsoid specified!");
      }
      return projectRaw(falseEasting, falseNorthing, originLatitude, centralMeridian, latitude, longitude);
   }

   /**
    * WGS84
    * Convert from raw values of latitude,longitude to Easting,Northing
    * with local UTM.
    *
    * @return double[2] { easting, northing }
    */
   protected double[] projectRaw(double falseEasting, double falseNorthing,
                                 double originLatitude, double centralMeridian,
                                 double rawLat, double rawLon) {
      if (ellipsoid == null) {
         throw new RuntimeException("No reference Ellipsoid specified!");
      }
      double a = ellipsoid.semiMajorAxis;
      double eccentricitySquared = ellipsoid.eccentricitySquared;
      double eccPrimeSquared = (eccentricitySquared) / (1.0 - eccentricitySquared);
      // Standard UTM scale factor on the central meridian.
      double k0 = 0.9996;
      // Latitude and longitude in radians
      double lat = UtmProjection.toRadians(rawLat);
      double lon = UtmProjection.toRadians(rawLon);

      // Sine, cosine and tangent of latitude
      double latSin = Math.sin(lat);
      double latCos = Math.cos(lat);
      double latTan = Math.tan(lat);

      // Precalculate reference to central meridian
      double deltaLon = (lon - centralMeridian) * latCos;

      // Precalculate terms that refer only to latitude
      double n2 = eccPrimeSquared * square(latCos);
      double t2 = square(latTan);

      double n = a / Math.sqrt(1.0 - eccentricitySquared * square(latSin));
      double m = meridianArc(lat);
      double m0 = meridianArc(originLatitude);

      double easting = falseEasting + (k0 * n *
         (deltaLon
            + ((1 - t2 + n2) * cube(deltaLon) / 6)
            + (((5 - (18 * t2) + square(t2) + (72 * n2) - (58 * eccPrimeSquared)) * pow5(deltaLon)) / 120)));
      double northing = falseNorthing + (k0 * ((m - m0)
         + (n * latTan * ((square(deltaLon) / 2)
            + (((5 - t2 + (9 * n2) + (4 * square(n2))) * pow4(deltaLon)) / 24)
            + (((61 - (58 * t2) + square(t2) + (600 * n2) - (330 * eccPrimeSquared)) * pow6(deltaLon)) / 720)))));

      return new double[]{easting, northing};
   }

   /**
    * WGS84
    * Convert from easting,northing in local UTM to latitude,longitude.
    *
    * @return double[2] { latitude, longitude }
    */
   @Override
   protected double[] unprojectCoords(double easting, double northing) {
      if (ellipsoid == null) {
         throw new RuntimeException("No reference Ellipsoid specified!");
      }

      double a = ellipsoid.semiMajorAxis;
      double eccentricitySquared = ellipsoid.eccentricitySquared;
      double ep2 = eccentricitySquared / (1.0 - eccentricitySquared);
      double k0 = 0.9996;

      easting = easting - falseEasting; // XYPlanar -> UTM
      northing = northing - falseNorthing;  // XYPlanar -> UTM

      double c = ellipsoid.semiMajorAxis
         * (
         (1 - (eccentricitySquared / 4.0) - ((3.0 * square(eccentricitySquared)) / 64.0)
            - ((5.0 * cube(eccentricitySquared)) / 256.0)));
      double m = meridianArc(originLatitude);
      // Rectifying latitude: c equals semiMajorAxis times meridianScale, the first meridian arc
      // coefficient.
      double u = (m + (northing / k0)) / c;

      double e1 = ((1 - Math.sqrt(1 - eccentricitySquared)) / (1 + Math.sqrt(1 - eccentricitySquared)));
      double e12 = square(e1);
      double e13 = cube(e1);
      double e14 = cube(e1) * e1;
      double j1 = ((3 * e1 / 2) - (27 * e13 / 32));
      double j2 = ((21 * e12 / 16) - (55 * e14 / 32));
      double j3 = ((151 * e13 / 96));
      double j4 = ((1097 * e14 / 512));
      // footprintLatitude in radians
      double fp = u + (j1 * Math.sin(2 * u)) + (j2 * Math.sin(4 * u))
         + (j3 * Math.sin(6 * u)) + (j4 * Math.sin(8 * u));

      double s1 = Math.sin(fp);
      double c1 = Math.cos(fp);
      double t1 = Math.tan(fp);
      double v = a / Math.sqrt(1 - (eccentricitySquared * square(s1)));
      double r = (a * (1 - eccentricitySquared)) / Math.sqrt(cube(1 - (eccentricitySquared * square(s1))));
      double t = square(t1);
      double ePrimeSquared2 = square(c1) * ep2;

      double d1 = easting / (v * k0);
      double e2 = v * t1 / r;
      e2 = e2 * ((square(d1) / 2) - (((3 * t) + 5 + (10 * ePrimeSquared2)
         - (4 * square(ePrimeSquared2)) - (9 * ep2))
         * pow4(d1) / 24)
         + (((90 * t) + 61 + (298 * ePrimeSquared2)
         - (3 * square(ePrimeSquared2)) - (252 * ep2) + (45 * square(t)))
         * pow6(d1) / 720));

      double latitude = fp - e2;

      double e3 = d1;
      e3 = e3 - ((1 + ePrimeSquared2 + (2 * t))
         * cube(d1) / 6)
         + ((5
         - (2 * ePrimeSquared2) + (28 * t)
         - (3 * square(ePrimeSquared2))
         + (8 * ep2) + (24 * square(t)))
         * pow5(d1) / 120);
      e3 = e3 / c1;
      double longitude = centralMeridian + e3;

      return new double[]{UtmProjection.toDegrees(latitude), UtmProjection.toDegrees(longitude)};
   }

   /**
    * Parse a WGS84 grid reference string and convert to latitude/longitude.
    *
    * @param utmString the grid string 'Zone|Pos'
    * @return double[2] { latitude, longitude }
    */
   public static double[] parseGridReference(String utmString) throws Exception {
      // All blanks are removed, so the string needs at least 15 characters: zone(2) band(1) square
      // letters(2) easting(5) northing(5).
      String tx = TextUtils2.replaceChar(utmString, ' ', "");
      int zone;
      int ix = 0;
      int iy = 0;

      zone = Integer.parseInt(tx.substring(0, 2));
      char zoneChar = tx.charAt(2);
      char squareChar = tx.charAt(3);
      char secondChar = tx.charAt(4);
      double dx = Double.parseDouble(tx.substring(5, 10));
      double dy = Double.parseDouble(tx.substring(10, 15));

      // check for valid squareChar
      if (squareChar < 'A' || squareChar > 'Z' || squareChar == 'I' || squareChar == 'O') {
         throw new Exception("Invalid easting character: \"" + squareChar + "\"!");
      }

      // check for valid secondChar
      if (secondChar < 'A' || secondChar > 'V' || secondChar == 'I' || secondChar == 'O') {
         throw new Exception("Invalid northing character: \"" + secondChar + "\"!");
      }

      // Column letter sets repeat every three zones; for example, zone 32 uses set 2, starting at
      // 'J'.
      ix = zone % 3;
      int iEasting = squareChar - bandLetters[ix][0];
      if ((ix == 2) && ('O' < squareChar)) {
         iEasting--;
      }
      iEasting++;

      // 100 gKm columns
      iEasting = iEasting * 100000;
      dx = dx + iEasting;   // add the 100 km column offset

      // northing of the latitude band, rounded down to a multiple of 2000 km
      double yO = Math.floor(bandLatitude(zoneChar) * 4.0E7 / 360.0 / 2000000.0) * 2000000.0;

      iy = (secondChar - 'A');
      if ((secondChar > 'I')) {
         iy--;
      }
      if ((secondChar > 'O')) {
         iy--;
      }

      // cope with different northing values for different parity
      iy = iy - (zone % 2 != 0 ? 0 : 5);

      // 100 gKm blocks
      iy = iy * 100000;

      // complete correction for northings
      double newNorthing = yO + iy;
      // Southern results stay negative, as zoneToLatLon uses no false northing.
      dy = dy + newNorthing;

      return zoneToLatLon(dx, dy, zone);
   }

   /**
    * Convert from latitude,longitude to a local UTM string showing zone number,
    * band designator, easting and northing, each part followed by the separator,
    * e.g. zone 32, band U, easting 693610, northing 5614712 gives
    * "32U 693610E 5614712N" for a blank separator.
    *
    * @return the UTM string, or "ERR-UTM!" on failure
    * @see #latLonToUtm
    */
   public static String toUtmString(double latitude, double longitude, char separator) {
      String result = "ERR-UTM!";
      try {
         char latBand = latitudeToBand(latitude);
         double[] utm = latLonToUtm(latitude, longitude);
         // Fractional meters are truncated, not rounded.
         result = String.valueOf((int) utm[2]) + latBand + separator
            + String.valueOf((int) utm[0]) + "E" + separator
            + String.valueOf((int) utm[1]) + 'N';
      } catch (Exception e) {
      }
      return result;
   }

   /**
    * Convert from latitude,longitude to UTM fields
    * "E", easting, "N", northing, "Zone", zone number with band.
    *
    * @return the field names and values
    */
   public static String[] toUtmFields(double latitude, double longitude) {
      String[] fields = new String[]{"ERR-UTM(2)!", ""};
      try {
         char latBand = latitudeToBand(latitude);
         double[] utm = latLonToUtm(latitude, longitude);
         fields = new String[]{
            "E", String.valueOf((int) utm[0]),
            "N", String.valueOf((int) utm[1]),
            "Zone", String.valueOf((int) utm[2]) + latBand
         };
      } catch (Exception e) {
      }
      return fields;
   }

   /**
    * Convert from latitude,longitude to a local grid reference string with the
    * 100000m square letters and the easting and northing within that square.
    * The zone number and band are prepended if requested.
    *
    * @return the grid reference string
    * @see #latLonToUtm
    */
   public static String toGridReference(double latitude, double longitude,
                                        boolean all, char separator) {
      String result = "ERR-UTMREF(2)!";
      try {
         char latBand = latitudeToBand(latitude);
         double[] utm = latLonToUtm(latitude, longitude);

         int dEasting = (int) utm[0];
         int dNorthing = (int) utm[1];
         int iZone = (int) utm[2];

         int ix = iZone % 3;
         int maxEasting = dEasting / 100000;
         // An easting under 100 km gives index -1 and throws; the exception is swallowed and the
         // error string is returned.
         char squareXLetter = bandLetters[ix][maxEasting - 1];

         // update dEasting for relative easting within 100Km square
         dEasting = dEasting - (maxEasting * 100000);
         // base maxNorthing on 100Km partition of our 200Km blocks
         if (dNorthing < 0) {
            // southern northings use the 10,000 km false northing for the row letters
            dNorthing = dNorthing + 10000000;
         }
         int maxNorthing = dNorthing / 100000;
         // use the require square lettering matrix for eastern and western hemispheres
         int mx = iZone % 2 == 0 ? 5 : 0;
         // Row letters cycle every 20 squares, which is 2000 km of northing.
         char squareYLetter = squareLetters[(mx + maxNorthing) % 20];

         // update dNorthing for relative northing within 100Km square
         dNorthing = dNorthing - (maxNorthing * 100000);
         StringBuffer stringBuffer = new StringBuffer();
         if (all) {
            stringBuffer.append(String.valueOf((int) utm[2]));
            stringBuffer.append(latBand);
            stringBuffer.append(separator);
         }
         // A blank is always appended before the letters, so with all set, a non-blank separator
         // is followed by a blank.
         stringBuffer.append(" ")
            .append(squareXLetter)
            .append(squareYLetter).append(" ")
            .append(TextUtils2.padTo(String.valueOf(dEasting), 5, true, "0000")).append(" ")
            .append(TextUtils2.padTo(String.valueOf(dNorthing), 5, true, "0000"));
         result = stringBuffer.toString();
      } catch (Exception e) {
      }
      return result;
   }

   /**
    * Convert from latitude,longitude to local grid reference fields
    * "Pos", "xxxxxxxxxx", "Zone", "32U".
    *
    * @return the field names and values
    * @see #toGridReference
    */
   public static String[] toGridReferenceFields(double latitude, double longitude) {
      String[] result = new String[]{"ERR-UTMREF(2)!", ""};
      try {
         char latBand = latitudeToBand(latitude);
         double[] utm = latLonToUtm(latitude, longitude);

         int dEasting = (int) utm[0];
         int dNorthing = (int) utm[1];
         int iZone = (int) utm[2];

         int ix = iZone % 3;
         int maxEasting = dEasting / 100000;
         char squareXLetter = bandLetters[ix][maxEasting - 1];

         // update dEasting for relative easting within 100Km square
         dEasting = dEasting - (maxEasting * 100000);
         // base maxNorthing on 100Km partition of our 200Km blocks
         if (dNorthing < 0) {
            // southern northings use the 10,000 km false northing for the row letters
            dNorthing = dNorthing + 10000000;
         }
         int maxNorthing = dNorthing / 100000;
         // use the require square lettering matrix for eastern and western hemispheres
         int mx = iZone % 2 == 0 ? 5 : 0;
         char squareYLetter = squareLetters[(mx + maxNorthing) % 20];

         // update dNorthing for relative northing within 100Km square
         dNorthing = dNorthing - (maxNorthing * 100000);
         result = new String[]{
            "Pos",
            "" + squareXLetter + squareYLetter +
               TextUtils2.padTo(String.valueOf(dEasting), 5, true, "0000") +
               TextUtils2.padTo(String.valueOf(dNorthing), 5, true, "0000"),
            "Zone", String.valueOf((int) utm[2]) + latBand
         };
      } catch (Exception e) {
      }
      return result;
   }

   /**
    * WGS84
    * Determine utm zone number.
    */
   public static int longitudeToZone(double longitude) {
      // Six-degree zones from -180; for example, longitude 9.5 gives ceil(31.58) = 32, while
      // exactly -180 gives 0.
      return ((int) (Math.ceil((longitude + 180) / 6)));
   }
}
