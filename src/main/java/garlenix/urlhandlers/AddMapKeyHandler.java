/*
 * Stores an online key on a named offline map taken from a URL, then reconfigures the app to show
 * that map as linked, visible and labelled as imported.
 */
package garlenix.urlhandlers;

import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.TextUtils2;
import app.core.ValueConsumer;
import app.maps.MapUrl;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapConfig;

public class AddMapKeyHandler implements UrlHandler {

  private AppHost app;

  public AddMapKeyHandler( AppHost app ) {
    this.app = app;
  }

  @Override
  public void handle( UrlAction linker, MapUrl mapUrl, ValueConsumer<String> callback ) {
    // Both map and key must be non-empty, and the map must resolve to an OfflineMap. Each failure
    // throws with its own message before anything is changed.
    String mapName = mapUrl.getParams().getString( "map" );
    String key     = mapUrl.getParams().getString( "key" );
    if ( TextUtils2.isNullOrEmpty( mapName ) ) {
      throw new RuntimeException( "'map=xxxx' missing!" );
    }
    if ( TextUtils2.isNullOrEmpty( key ) ) {
      throw new RuntimeException( "'key=xxxx' missing!" );
    }
    MapDescriptor2 atlas = findMap( mapName );
    if ( atlas == null ) {
      throw new RuntimeException( "Map not found '" + mapName + "'" );
    }
    if ( atlas instanceof OfflineMap == false ) {
      throw new RuntimeException( "Unexpected result no atlas '" + mapName + "'" );
    }
    (( OfflineMap )atlas).setOnlineKey( key );
    app.configure( new MapConfig().setMap( atlas )
      .setLinked( true, StringTable.onlineSearchNetwork + "?" )
      .setVisible( true )
      .setLabel( StringTable.externalLicenseImported ) );
  }

  @Override
  public boolean accepts( MapUrl mapUrl ) {
    // The base URL must match exactly; the path is compared ignoring case.
    return mapUrl.getBaseUrl().equals( "garlenix" ) && mapUrl.getPath().equalsIgnoreCase( "addmapkey" );
  }

  /**
   * Overridable lookup by name or alias; null means the map was not found.
   */
  protected MapDescriptor2 findMap( String mapName ) {
    return OfflineMap.findMapByNameOrAlias( mapName );
  }


}
