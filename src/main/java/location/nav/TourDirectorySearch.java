/*
 * Searches the local touren directory. Each .pk entry found there becomes a track owned by this
 * provider, is filtered with SearchUtil.matches and is collected into a SearchResult; resolve
 * hands a chosen track to TrackDownloader.
 */
package location.nav;

import app.core.ObjectList;
import app.core.TextUtils2;
import app.icons.SearchCriteria;
import app.storage.FileHandle;
import app.tour2.TrackInfo;
import app.tracksearch.TrackDownloader;
import app.bluetooth2.Connector;
import fendelor.apps.common.AppContext;

import java.io.IOException;
import java.util.Enumeration;

/**
* Tour search provider
*/

public class TourDirectorySearch implements SearchProvider {


   @Override
   public TrackDownloader resolve (TrackInfo ti) throws IOException {
      TrackDownloader td = new TrackDownloader (ti);
      if (td.download ()) return td;
      return null;
   }





   public boolean matches (TrackInfo ti) {
      if (ti == null) return false;
      return ti.owner == this ? true : false;
   }






   @Override
   public SearchResult search (SearchCriteria cr) {

      // Pending scheduled work is flushed before the directory is listed.
      if (AppContext.getApplication () != null) AppContext.getApplication ().getScheduler ().flush ();

      ObjectList <TrackInfo> result = new ObjectList ();
      FileHandle fileIn = null;
      try {
         fileIn = (FileHandle) Connector.open (TextUtils2.withTrailingSlash (AppContext.getApplication ().getDirectory ("touren")), 1);
         if (fileIn.exists () && fileIn.isDirectory ()) {
            Enumeration filenames = fileIn.listElementsFiltered ("*.pk", true);
            while (filenames.hasMoreElements ()) {
               // Each listed name becomes the track's path, and the owner tag later makes matches
               // pick this provider to resolve it.
               String fname = (String) (filenames.nextElement ().toString ());
               TrackInfo ti = new TrackInfo (fname);
               ti.owner = this;
               if (SearchUtil.matches (ti, cr)) result.add (ti);
            }
         }
      }
      catch (Exception ex) {
         // Failures reach the caller unchecked, since search does not declare IOException here.
         throw rethrowUnchecked (ex);
      }
      finally {
         // Errors on close are ignored so they cannot replace a result or a pending exception.
         if (fileIn != null) try { fileIn.close (); } catch (Exception ex) {}
      }

      return new SearchResult (cr, result);
   }





   // Passes a checked exception on without declaring it
   @SuppressWarnings ("unchecked")
   private static <X extends Throwable> RuntimeException rethrowUnchecked (Throwable t) throws X {
      // X is inferred at the call site, so the compiler demands no throws clause; the
      // RuntimeException return type only lets callers write throw.
      throw (X) t;
   }


}
