/*
 * Searches a remote tour server over HTTP. The criteria are serialized to XML and POSTed to the
 * demo track search URL, and TourRecordReader parses the response lines into tracks owned by this
 * provider. resolve then downloads a chosen track through TrackDownloader, and matches tells the
 * manager which tracks this provider should resolve.
 */
package location.nav;

import app.core.AppLog;
import app.icons.SearchCriteria;
import app.io.FileJob;
import app.io.ServerUrls;
import app.tour2.TrackInfo;
import app.tracksearch.TrackDownloader;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Tour search provider
*/

public class HttpTourSearch implements SearchProvider {


   /**
    * Reads the whole response body for use in an error message. It decodes with the platform
    * default charset and returns an empty string if reading fails, so the caller's exception is
    * still thrown.
    */
   private String readBody (HttpConnection hc) {

      try (InputStream in = hc.openInputStream ()) {
         ByteArrayOutputStream bos = new ByteArrayOutputStream ();
         FileJob.copyStream (in, bos);
         return new String (bos.toByteArray ());
      }
      catch (Exception ex) {
         ex.printStackTrace ();
      }
      return "";
   }





   @Override
   public TrackDownloader resolve (TrackInfo ti) throws IOException {
      TrackDownloader td = new TrackDownloader (ti);
      if (td.download ()) return td;
      return null;
   }





   public boolean matches (TrackInfo ti) {
      if (ti == null) return false;
      Object owner = ti.owner;
      // Tracks with no owner are claimed here, as well as those this provider created.
      return owner == this || owner == null ? true : false;
   }





   @Override
   public SearchResult search (SearchCriteria cr) throws IOException {

      HttpConnection os = null;
      InputStream in = null;
      OutputStream out = null;
      String conn = ServerUrls.getInstance ().buildUrl (ServerUrls.demoTrackSearch);
      
      try {

         os = (HttpConnection) Connector.open (conn, 3, true);
         
         os.setRequestMethod ("POST");
         os.setRequestProperty ("TRACKS", "search");
         out = os.openOutputStream ();
         out.write (cr.toXml ().getBytes ("UTF-8"));
         out.flush ();

         int rc = os.getResponseCode ();
         if (rc != 200) {
            // A non-200 status aborts before parsing, and the message carries the server's body
            // text.
            throw new IOException ("HTTP response code: " + rc + "\n" + readBody (os));
         }

         in = os.openInputStream ();
         TourRecordReader tfr = new TourRecordReader (this).parse (in);
         return new SearchResult (cr, tfr.getResults ());
      }
      catch (ClassCastException ex) {
         // Connector.open returned something other than an HttpConnection, so the configured URL
         // is not HTTP.
         throw new IllegalArgumentException ("Not an HTTP URL");
      }
      catch (Exception ex) {
         AppLog.logErrorTrace ("ER  URL: " + conn, ex);
         throw ex;
      }
      finally {
         // Streams are closed before the connection, and each only if it was opened.
         if (in != null) {
            in.close ();
         }
         if (out != null) {
            out.close ();
         }
         if (os != null) {
            os.close ();
         }
      }
   }


}
