/*
 * Turns a line-based search response into tracks. Each line of the form title@@@file becomes a
 * TrackInfo tagged with the owner given at construction and is appended to a results list read
 * through getResults.
 */
package location.nav;

import app.core.ObjectList;
import app.io.LineReader;
import app.tour2.TrackInfo;

import java.io.InputStream;

/**
* Record reader for course records coming from tour search
*/

public class TourRecordReader {

   /**
    * The list is shared across parse calls, so parsing twice appends to the same list.
    */
   private ObjectList <TrackInfo> results = new ObjectList ();
   private Object owner;


   public TourRecordReader (Object parsingOwner) {
      this.owner = parsingOwner;
   }





   public ObjectList <TrackInfo> getResults () {
      return results;
   }





   public TourRecordReader parse (InputStream is) {

      try {
         LineReader lr = new LineReader (is);
         for (;;) {
            String s = lr.readLine ();
            if (s == null) break;
            // Splits at the first separator, so "Lake walk@@@a/b.gpx" gives title "Lake walk" and
            // file "a/b.gpx"; lines without the separator are skipped.
            int sp = s.indexOf ("@@@");
            if (sp >= 0) {
               String title = s.substring (0, sp);
               String file = s.substring (sp + 3);
               TrackInfo info = new TrackInfo (title, file);
               info.owner = owner;
               results.append (info);
            }
         }
      }
      catch (Exception ex) {
         throw rethrowUnchecked (ex);
      }

      return this;
   }





   // Passes a checked exception on without declaring it
   @SuppressWarnings ("unchecked")
   private static <X extends Throwable> RuntimeException rethrowUnchecked (Throwable t) throws X {
      throw (X) t;
   }

}
