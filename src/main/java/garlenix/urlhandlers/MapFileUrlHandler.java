package garlenix.urlhandlers;

import app.core.ValueConsumer;
import app.maps.MapUrl;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Consent;

/**
 * Opens a file handed to the app: a track file (".trk", ".gpx") becomes the open track, on a map
 * that covers it, as a track chosen from the history does. The file is read on the caller's
 * thread.
 */
public class MapFileUrlHandler implements UrlHandler {

  @Override
  public void handle( UrlAction linker, final MapUrl mapUrl, ValueConsumer<String> callback ) {
    final Track track = Track.open( TrackErrorConfig.getInstance().createSettings(), mapUrl.getUrl() );
    // the map choice is a screen, so it is made on the UI thread
    AppController.runOnUi( new Runnable() {
      @Override
      public void run() {
        AppContext.getApplication().getTrack().finishTrack( track, false, Consent.ALLOWED );
        // the next step of a ".config" file
        mapUrl.runCallback();
      }
    } );
  }

  @Override
  public boolean accepts( MapUrl mapUrl ) {
    String path = mapUrl.getUrl().toLowerCase();
    return mapUrl.getBaseUrl().equals( "file" ) && ( path.endsWith( ".trk" ) || path.endsWith( ".gpx" ) );
  }
}
