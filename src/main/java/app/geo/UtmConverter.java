/*
 * Projects a latitude and longitude in degrees onto the Transverse Mercator grid of a chosen
 * ellipsoid, returning northing, easting, zone number and latitude band letter. The zone comes
 * from the longitude with the usual exceptions for Norway and Svalbard, and the coordinates come
 * from the standard series expansion with scale factor 0.9996.
 */
package app.geo;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

public class UtmConverter {
   
   /**
    * latitude and longitude have to be in degrees.
    */
  public static UtmCoord fromLatLon(int ellipsoidId, float latitude, float longitude)
  {
      Ellipsoid ell = Ellipsoids.ellipsoidAt(ellipsoidId); // initial Ellipsoid
      double a = ell.semiMajorAxis;
      double eSquare = ell.eccentricitySquared;

      double lat0 = latitude;
      double phi1 = lat0;
      double deg = 180;
      double l = longitude + deg;
      // normalize longitude
      double lam = l - (int)(l / 360) * 360 - deg;
      double phi = phi1 * (3.1415926535897931D / 180);// geographical Latitude in [rad]
      double lamRad = lam * (3.1415926535897931D / 180);
      int cm;
      // Six-degree zones counted from −180: longitude 10 gives 190/6 truncated to 31, plus 1, so
      // zone 32.
      cm = (int)((deg + lam) / 6) + 1;
      // special cases
      if(phi1 >=56 && phi1 < 64 && lam >= 3 && lam < 12)
         cm = 32;
      if(phi1 >= 72 && phi1 < 84)
      {
         if (lam >= 0 && lam < 9) cm = 31;
         else if (lam >= 9 && lam < 21) cm = 33;
         else if (lam >= 21 && lam < 33) cm = 35;
         else if (lam >= 33 && lam < 42) cm = 37;
      }  
      // Central meridian of the zone: zone 32 gives 31·6 − 180 + 3 = 9 degrees.
      double m = (cm - 1) * 6 - 180 + 3;
      double m0 = m * (3.1415926535897931D / 180);
      double ePrime2 = eSquare / (1 - eSquare);
      
      double N = a/sqrt(1 - eSquare * sin(phi)*sin(phi)); 
      double T = tan(phi)*tan(phi);
      double C = ePrime2 * cos(phi)*cos(phi);
      double A = cos(phi)*(lamRad-m0);
      // Meridian arc length from the equator to phi on the chosen ellipsoid.
      double Mo = a * ((1-eSquare/4-3*eSquare*eSquare/64-5*eSquare*eSquare*eSquare/256)*phi - (3*eSquare/8+3*eSquare*eSquare/32
            +45*eSquare*eSquare*eSquare/1024)*sin(2*phi) + (15*eSquare*eSquare/256+45*eSquare*eSquare*eSquare/1024)*
         sin(4*phi) - (35*eSquare*eSquare*eSquare/3072) * sin(6*phi));
      float north =  (float)(0.9996*(Mo + N * tan(phi) * (A*A/2 + (5 - T + 9*C + 4*C*C)*(A*A*A*A)/24 + (61 -58*T + 
            T*T + 600*C - 330*ePrime2)*A*A*A*A*A*A/720 )));
      
      // Southern latitudes get a false northing of 10,000,000, and the easting below carries a
      // false easting of 500000.
      if(phi1 < 0) // southern hemisphere
         north += 10000000f;
      return new UtmCoord(
            north,
            (float) // east
            (500000 + 0.9996*N*(A + (1 - T + C)*A*A*A/6 + (5 - 18* T + T*T + 72*C - 
                  58*ePrime2)*A*A*A*A*A/120)),
                  cm,getLatBand(phi1));
  }
  
  /**
   * Takes degrees; eight-degree bands run from C at −80 up to X, which alone spans 72 to 84
   * inclusive, with 'Z' outside that range.
   */
  private static char getLatBand(double phi) {
     if (84 >= phi && phi >= 72) return 'X';
     else if (72 > phi && phi >= 64) return 'W';
     else if (64 > phi && phi >= 56) return 'V';
     else if (56 > phi && phi >= 48) return 'U';
     else if (48 > phi && phi >= 40) return 'T';
     else if (40 > phi && phi >= 32) return 'S';
     else if (32 > phi && phi >= 24) return 'R';
     else if (24 > phi && phi >= 16) return 'Q';
     else if (16 > phi && phi >= 8) return 'P';
     else if (8 > phi && phi >= 0) return 'N';
     else if (0 > phi && phi >= -8) return 'M';
     else if (-8 > phi && phi >= -16) return 'L';
     else if (-16 > phi && phi >= -24) return 'K';
     else if (-24 > phi && phi >= -32) return 'J';
     else if (-32 > phi && phi >= -40) return 'H';
     else if (-40 > phi && phi >= -48) return 'G';
     else if (-48 > phi && phi >= -56) return 'F';
     else if (-56 > phi && phi >= -64) return 'E';
     else if (-64 > phi && phi >= -72) return 'D';
     else if (-72 > phi && phi >= -80) return 'C';
     else return 'Z';
  }
  
  
}
