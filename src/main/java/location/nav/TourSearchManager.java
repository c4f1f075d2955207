/*
 * Coordinates the tour search providers as one process-wide instance and keeps the search settings
 * and enabled flag in the app preferences. search merges online, local directory and PK archive
 * results and sorts them. resolve routes a chosen track to the provider that claims it and caches
 * the last download. setSource must be called with the current view to make the PK archive search
 * available, and settings changes are announced to listeners.
 */
package location.nav;

import activity.ActivityType;
import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.ObjectList;
import app.core.Tristate;
import app.event.ChangeNotifier;
import app.event.ChangeSource;
import app.icons.SearchCriteria;
import app.io.FileJob;
import app.tour2.TrackInfo;
import app.tracksearch.TrackDownloader;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackView;

import java.io.IOException;

/**
* Tour search provider
*/

public final class TourSearchManager implements SearchProvider, SearchSettingsStore {

   private static TourSearchManager singleton;

   private Tristate enabledState_p = Tristate.OFF;
   private TourDirectorySearch directorySearch = new TourDirectorySearch ();
   private HttpTourSearch httpSearch = new HttpTourSearch ();
   /**
    * Set only while the current view's map lies inside a .pk path; null otherwise.
    */
   private PkArchiveSearch pkSearch;
   /**
    * The last download returned by resolve, reused when the same track is resolved again.
    */
   private TrackDownloader lastResult_p;
   private ChangeNotifier <SearchSettingsChange> listeners_p = new ChangeNotifier ();
   private SearchCriteria settings_p;
   private TrackView source;





   private TourSearchManager () {
   }
   




   public static TourSearchManager getInstance () {

      if (singleton == null) singleton = new TourSearchManager ();

      return singleton;
   }





   @Override
   public TrackDownloader resolve (TrackInfo ti) throws IOException {

      if (lastResult_p != null && ti.equals (lastResult_p.source)) return lastResult_p;

      TrackDownloader td = null;
      // Later checks override earlier ones, so when several providers claim a track the PK search
      // wins over HTTP, and HTTP over the directory; HTTP also claims tracks with no owner. A null
      // result clears the cache.
      if (directorySearch.matches (ti)) td = directorySearch.resolve (ti);
      if (httpSearch.matches (ti)) td = httpSearch.resolve (ti);
      if (pkSearch != null && pkSearch.matches (ti)) td = pkSearch.resolve (ti);
      lastResult_p = td;
      return td;
   }





   @Override
   public SearchCriteria getSettings () {

      try {
         // Settings are read from the preferences once and kept; a parse failure is logged and
         // falls back to the default of hiking only.
         if (settings_p == null) {
            String s = AppBootstrap.getHandler ().getPreferences ().getProperty ("TourSearch.Settings");
            if (s != null) settings_p = SearchCriteria.fromString (s);
         }
      }
      catch (Exception ex) {
         AppLog.logErrorTrace ("getSearchSettings failed! " + ex.getMessage (), ex);
      }

      if (settings_p == null) {
         settings_p = new SearchCriteria ();
         settings_p.types.add (ActivityType.hiking);
      }

      return settings_p.copy ();
   }





   @Override
   public boolean isEnabled () {
      // While the state is OFF the preference is read again on every call, and a missing
      // preference reads as enabled.
      if (enabledState_p == Tristate.OFF) {
         try {
            enabledState_p = Tristate.of (AppBootstrap.getHandler ().getPreferences ().getBoolean ("TourSearch.Settings.enabled", true));
         }
         catch (Exception ex) {
            AppLog.logErrorLine ("Getting enabled failed.");
         }
      }

      return enabledState_p == Tristate.ON;
   }





   @Override
   public void setSettings (SearchCriteria sc) {

      if (sc == null) return;
      try {
         // Preferences are written first; if that throws, the cached settings stay unchanged and
         // listeners are not notified.
         AppBootstrap.getHandler ().getPreferences ().setString ("TourSearch.Settings", sc.toPrefs ());
         settings_p = sc;
         listeners_p.notifyListeners (new SearchSettingsChange ());
      }
      catch (Exception ex) {
         AppLog.logErrorTrace ("storeSearchSettings failed! " + ex.getMessage (), ex);
      }
   }





   @Override
   public SearchResult search (SearchCriteria cr) throws IOException {

      SearchResult resServer = null;
      if (cr.source.isSearchOnline () && AppContext.isNetAvailable ()) resServer = httpSearch.search (cr);
      // The local directory is searched only when online search gave no tours and offline search
      // is enabled.
      if ((resServer == null || resServer.getTours () == null || resServer.getTours ().size () <= 0) && cr.source.isSearchOffline ()) {
         SearchResult resLocal = directorySearch.search (cr);
         if (resLocal != null) {
            // Local tours are appended to the server result's own list.
            if (resServer != null && resServer.getTours () != null) resServer.getTours ().addAll (resLocal.getTours ());
            else resServer = resLocal;
         }
      }

      // PK archive tours are added whenever requested, regardless of earlier results.
      if (cr.source.isSearchPk2 ()) {
         if (pkSearch != null) {
            SearchResult resNav = pkSearch.search (cr);
            if (resNav != null) {
               if (resServer != null && resServer.getTours () != null) resServer.getTours ().addAll (resNav.getTours ());
               else resServer = resNav;
            }
         }
      }

      // With no results from any source, an empty list is sorted, so callers always get a non-null
      // tour list.
      SearchResult result = new SearchResult (cr, SearchUtil.sortResults (resServer != null ? resServer.getTours () : new ObjectList (), cr));
      return result;
   }





   public ChangeSource <SearchSettingsChange> getListeners () {
      return listeners_p;
   }




   public void setSource (TrackView view) {

      if (view == this.source) return;

      this.source = view;
      if (view.getMap () != null) {
         String path = view.getMap ().getUnversionedPath (true);
         // For a map inside a .pk path, the archive's parent directory is searched. An existing
         // provider for the same path is kept, so its loaded tours are reused.
         if (path.contains (".pk")) {
            path = FileJob.parentPath (path);
            if (pkSearch == null || pkSearch.getPath ().equals (path) == false) pkSearch = new PkArchiveSearch (path);
         }
         else pkSearch = null;
      }
      else pkSearch = null;
   }




   public void setEnabled (boolean is) {

      this.enabledState_p = Tristate.of (is);
      try {
         // Stored as a string, while isEnabled reads it back with getBoolean.
         AppBootstrap.getHandler ().getPreferences ().setString ("TourSearch.Settings.enabled", this.enabledState_p.isPrimary () ? "true" : "false");
         listeners_p.notifyListeners (new SearchSettingsChange ());
      }
      catch (Exception ex) {
         AppLog.logErrorLine ("Storing enabled failed.");
      }
   }
}
