/*
 * Common contract for tour sources: search returns matching tracks, and resolve downloads one
 * track the source produced.
 */
package location.nav;

import app.icons.SearchCriteria;
import app.tour2.TrackInfo;
import app.tracksearch.TrackDownloader;

import java.io.IOException;

/**
* Interface for searching for tours
*/

public interface SearchProvider {

   public SearchResult search (SearchCriteria cr) throws IOException;
   
   public TrackDownloader resolve (TrackInfo ti) throws IOException;
   
}
