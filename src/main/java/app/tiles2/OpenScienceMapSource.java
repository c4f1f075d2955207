package app.tiles2;

import app.maps2.VectorTileSource;
import app.sources.TileSourceBase;
import app.sources.TileSourceImpl;
import app.tilecache.MemoryTileCache;
import app.tiles.TileSource;

/**
 * Remote vector tile source that MultiSourceTileLayer uses for zooms 2 to 5.
 */
public class OpenScienceMapSource 
 extends TileSourceBase 
  {
   private String url;

   //---------------------------------------------------------
   // default vector tile server
   //---------------------------------------------------------

   public OpenScienceMapSource() { this("http://opensciencemap.org/tiles/vtm"); }

   //---------------------------------------------------------
 
   public OpenScienceMapSource(String theUrl)
   {
    super(theUrl,"");
    // Kept so that every source from createSource points at the same server url, each with a new
    // memory cache.
    this.url=theUrl;
   }
   
   //---------------------------------------------------------
   // allocates a new memory tile cache each time
   //---------------------------------------------------------
   
   @Override
   public TileSource createSource()
    { return(new TileSourceImpl(this,new MemoryTileCache(),new VectorTileSource(this.url))); }
  }

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
