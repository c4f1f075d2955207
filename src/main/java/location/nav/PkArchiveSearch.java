package location.nav;

import app.core.AppLog;
import app.core.ObjectList;
import app.io.FileJob;
import app.io.LineReader;
import app.logging2.Log2;
import app.tour2.TrackInfo;
import app.tracksearch.TrackDownloader;
import app.icons.SearchCriteria;
import fendelor.apps.common.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Provides search for the tours listed in the tour.mf file of a PK map directory
*/

public class PkArchiveSearch implements SearchProvider {


   ObjectList <TrackInfo> tours;
   String path;



   public PkArchiveSearch (String pathOfFile) {
      path = pathOfFile;
   }





   private void loadTours () {
      // The manifest is read at most once. Because the empty list is assigned before reading, a
      // missing or broken manifest still counts as loaded, and it is not retried.
      if (tours != null) return;

      tours = new ObjectList ();

      try {
         String fp = FileJob.joinPath (path, "tour.mf");
         if (FileJob.existsSimple (fp) == false) return;
         
         new FileJob (fp) {
            @Override
            protected void processStreams (InputStream in, OutputStream out, Object value) {
               try {
                  LineReader lr = new LineReader (in);
                  for (;;) {
                     String line = lr.readLine ();
                     if (line == null) break;
                     // Each manifest line is a path relative to the "tours" subdirectory, so line
                     // "a.gpx" gives path/tours/a.gpx (the archive's path, not this job's).
                     TrackInfo info = new TrackInfo (FileJob.joinPath (FileJob.joinPath (PkArchiveSearch.this.path, "tours"), line));
                     info.setFlagged (true);
                     info.owner = PkArchiveSearch.this;
                     tours.add (info);
                  }
               }
               catch (Exception ex) {
                  throw rethrowUnchecked (ex);
               }
            }
         }.execute ();
      }
      catch (Exception ex) {
         // Load errors are only logged; search then runs against whatever was read before the
         // failure.
         Log2.printError ("Loading tours from PK failed '"+path+"'", ex);
      }
   }





   @Override
   public TrackDownloader resolve (TrackInfo ti) throws IOException {

      // The tour is copied into touren/<archive dir name>/ once, and an existing copy is reused.
      String dir = FileJob.joinPath (AppContext.getApplication ().getDirectory ("touren"), FileJob.baseName (path));
      String dest = FileJob.joinPath (dir, FileJob.fileName (ti.filePath));
      if (FileJob.isExisting (dest) == false) {
         try {
            FileJob.createDirectories (dir);
            FileJob.copyFile (ti.filePath, dest);
         }
         catch (Exception ex) {
            AppLog.logNotice ("error copying tour from " + ti.filePath + " to "+dest);
            ex.printStackTrace ();
            throw new IOException ("error copying tour from " + ti.filePath + " to " + dest, ex);
         }
      }
      // The path is switched to the copied destination; the download may still fail and return
      // null. TrackDownloader takes it below the touren folder.
      ti.filePath = FileJob.joinPath (FileJob.baseName (path), FileJob.fileName (dest));

      TrackDownloader td = new TrackDownloader (ti);
      if (td.download ()) return td;
      return null;
   }





   public boolean matches (TrackInfo ti) {
      // Tours loaded by loadTours are tagged with this owner.
      return ti.owner == this;
   }



   public String getPath () { return path; }



   @Override
   public SearchResult search (SearchCriteria cr) {

      loadTours ();
      
      ObjectList <TrackInfo> res = new ObjectList ();
      // Every tour from the manifest is filtered against the criteria on each search.
      for (TrackInfo ti : tours) {
         if (SearchUtil.matches (ti, cr)) {
            res.add (ti);
         }
      }

      return new SearchResult (cr, res);
   }





   // Passes a checked exception on without declaring it
   @SuppressWarnings ("unchecked")
   private static <X extends Throwable> RuntimeException rethrowUnchecked (Throwable t) throws X {
      throw (X) t;
   }


}
