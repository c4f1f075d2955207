/*
 * Map layer whose getIndex reports 0 only for an offline map at level index 0 with getHeight2 of 2
 * or 4, and -1 otherwise. Selection is forwarded to placeLayer when there is one, and reload
 * reinitializes mapView.
 */
package app.map;

import app.atlas.OfflineMap;
import fendelor.apps.common.TrackController;
import app.map4.MapLayer2D;

public class MainMapScreen extends MapLayer2D {

  public MainMapScreen(TrackController leProps) {
    super(leProps);
  }

  @Override
  public int getIndex() {
    if(getMap() instanceof OfflineMap
        && (( OfflineMap )getMap()).getLevelIndex() == 0
        && ( getHeight2() == 4 || getHeight2() == 2 ) ) {
      return 0;
    }
    return -1;
  }

  @Override
  public void setSelected( boolean v ) {
    if( placeLayer != null ) {
      placeLayer.onVisibilityChanged( v );
    }
  }

  @Override
  public void reload() {
    mapView.reinitialize();
  }

  @Override
  public boolean isLoaded() {
    return true;
  }

  
}
