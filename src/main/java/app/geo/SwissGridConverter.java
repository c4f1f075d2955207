/*
 * Converts between latitude/longitude in degrees and Swiss grid coordinates with fixed polynomial
 * approximations. The static helpers share one lazily created instance and format the projected
 * easting and northing as truncated integers, returning an error string when projection throws.
 */
package app.geo;

public class SwissGridConverter extends Projection2{

   public SwissGridConverter(String[] pcs,ReferenceSection[] refs){
      super(refs);
      this.computeBounds();
   }
   
   private SwissGridConverter(){
   }
   
   private static SwissGridConverter instance;
   
   /**
    * Passes x as the easting and y as the northing to unprojectCoords; the result is latitude
    * first, then longitude, in degrees.
    */
   public static double[] toWgs(double x,double y){
      if(instance == null) {
         instance = new SwissGridConverter();
      }
      return instance.unprojectCoords(x, y);
   }
   
   public static double[] fromWgs(double lat,double lon){
      if(instance == null) {
         instance = new SwissGridConverter();
      }
      return instance.projectCoords(lat, lon);
   }
   
   public static String formatSwiss(double lat,double lon, char sep){
      try {
         double swiss[] = SwissGridConverter.fromWgs(lat, lon);
         return "E "+String.valueOf((int)swiss[0])+
               sep+
               "N "+String.valueOf((int)swiss[1]);
      } catch (Exception e) {
         return "ERR-CH1903!";
      }
   }
   
   /**
    * Callers get four elements on success but only two on failure.
    */
   public static String[] toSwissParts(double lat,double lon){
      try {
         double swiss[] = SwissGridConverter.fromWgs(lat, lon);
         return new String[]{"E",String.valueOf((int)swiss[0]),
            "N",String.valueOf((int)swiss[1])};
      } catch (Exception e) {
         return new String[]{"ERR-CH1903(2)!",""};
      }
   }

   @Override
   protected double[] projectCoords(double lat, double lon) {
      // Degrees become arcseconds, shifted to the grid origin and scaled by 10000; where phi and
      // lambda are both zero the result is {600072.37, 200147.07}, easting first.
      double phi = ((lat * 3600) - 169028.66) / 10000;
      double lambda = ((lon * 3600) - 26782.5) / 10000;
      double xStack = (200147.07 + 308807.95 * phi + 3745.25 * (lambda * lambda) + 76.63 * (phi * phi) + 
            119.79 * (phi * phi *phi) - 194.56 * (lambda * lambda) * phi);
      
      double yStack =  600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi - 0.36 * lambda * (phi * phi) 
            - 44.54 * (lambda * lambda * lambda);
      return new double[]{yStack,xStack};
      
   }

   @Override
   protected double[] unprojectCoords(double yStack, double xStack) {
      double xPrime = (xStack - 200000) / 1000000;
      double yPrime = (yStack - 600000) / 1000000;
      // Multiplying by 100/36 turns units of 10000 arcseconds into degrees: at easting 600000 and
      // northing 200000 this value is 16.9023892 × 100/36 ≈ 46.951, the latitude, so the returned
      // array holds latitude first whatever the variable names say.
      double loFact = (16.9023892 + 3.238272 * xPrime - 0.270978 * yPrime*yPrime - 
            0.002528 *xPrime*xPrime - 0.0447 * yPrime*yPrime*xPrime - 0.0140 * xPrime*xPrime*xPrime) 
            * 100/36;
      double laFact = (2.6779094 + 4.728982 * yPrime + 0.791484 * yPrime * xPrime + 
            0.1306 * yPrime * xPrime*xPrime - 0.0436 * yPrime*yPrime*yPrime) * 100/36;
    return new double[]{loFact,laFact};
   }
   
   
   

}
