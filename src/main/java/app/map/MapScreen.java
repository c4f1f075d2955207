/*
 * Map view that passes its host, map descriptor and input target unchanged to MapView2.
 */
package app.map;

import app.atlas.MapDescriptor;
import app.maps2.MapHost;
import app.ui3.InputTarget;
import app.map4.MapView2;

public class MapScreen extends MapView2 {

  public MapScreen( MapHost mapDownloader, MapDescriptor currentAtlas, InputTarget inputTarget ) {
    super( mapDownloader, currentAtlas, inputTarget );
  }

}
