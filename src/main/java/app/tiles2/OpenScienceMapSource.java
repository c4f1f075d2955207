/*
 * Online vector tile source whose URL comes from the app property vectorTileUrl, or else from a
 * built-in server. Each getDataSource call builds a new UrlTileDataSource with a fresh
 * TileDecoder.
 */
package app.tiles2;

import app.core2.AppRoot;
import app.maps2.VectorTileSource;
import org.oscim.tiling.source.UrlTileSource;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.oscimap4.TileDecoder;
import org.oscim.tiling.ITileDataSource;

public class OpenScienceMapSource 
 extends UrlTileSource 
  {
   private String url;

   //---------------------------------------------------------
   // default vector tile server (the setting "vectorTileUrl" points at another)
   //---------------------------------------------------------

   public OpenScienceMapSource() { this(AppRoot.getInstance().getPropertyOr("vectorTileUrl", "http://opensciencemap.org/tiles/vtm")); }

   //---------------------------------------------------------
 
   public OpenScienceMapSource(String theUrl)
   {
    super(theUrl,"");
    // Kept so that each data source can build its VectorTileSource from the same URL.
    this.url=theUrl;
   }
   
   //---------------------------------------------------------
   // allocates a new memory tile cache each time
   //---------------------------------------------------------
   
   @Override
   public ITileDataSource getDataSource()
    { return(new UrlTileDataSource(this,new TileDecoder(),new VectorTileSource(this.url))); }
  }

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
