package garlenix.urlhandlers;

import app.core.ValueConsumer;
import app.maps.GeoUri;
import app.maps.MapUrl;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Consent;

/**
 * Shows the position of a "geo:" link on the map: it becomes a one-waypoint track named by the
 * link's label, as a target entered by hand does. The next step of a ".config" file follows.
 */
public class GeoUrlHandler implements UrlHandler {

  @Override
  public void handle( UrlAction linker, final MapUrl mapUrl, ValueConsumer<String> callback ) {
    final GeoUri geo = new GeoUri( mapUrl );
    AppController.runOnUi( new Runnable() {
      @Override
      public void run() {
        AppContext.getApplication().getTrack().addPoint( geo.getPoint(), Consent.ALLOWED, geo.getLabel() );
        // the next step of a ".config" file
        mapUrl.runCallback();
      }
    } );
  }

  @Override
  public boolean accepts( MapUrl mapUrl ) {
    return "geo".equals( mapUrl.getBaseUrl() );
  }
}
