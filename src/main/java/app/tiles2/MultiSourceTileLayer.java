/*
 * Merges several tile sources into one answer per tile query. The online vector tile source covers
 * zooms 2 to 5, with zoom 5 drawn from its zoom 4 parent scaled up. Every local map file whose
 * bounds overlap the tile is queried as well. All sources write into one ScaledTileCallback, which
 * wraps the listener, rescales parent features, counts features that have points and keeps a
 * failure result; the listener is completed once at the end. openSource must run before query,
 * since query reads the map file set it builds.
 */
package app.tiles2;

import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

import java.io.IOException;
import java.util.ArrayList;

public class MultiSourceTileLayer implements ITileDataSource
 {
  private static TagMap lock=new TagMap();

  //--------------------------------------------------------

  private MultiSourceTileSource source;
  private OpenScienceMapSource defaultSource;
  private ITileCache renderTheme;
  private MapFileSet mapFiles;
  /**
   * Written by each query: tileX is the tile's latitude span and tileY its longitude span, both in
   * millionths of a degree divided by Tile.SIZE; e.g. at zoom 2 the longitude span is 90 degrees,
   * giving 90000000/Tile.SIZE.
   */
  private int tileX,tileY;
  private Tile tile;
  private ArrayList<Object> pending;

  //--------------------------------------------------------

  public MultiSourceTileLayer(MultiSourceTileSource source) throws IOException 
   {
    this.pending=new ArrayList<Object>();
    this.source=source;
    this.defaultSource=new OpenScienceMapSource();

    try 
     {
      String dir=source.getOption("path");
      String filter=source.getOption("filter");

      // A source without a path option makes construction fail with IOException, after cancel is
      // called.
      if(dir==null) throw new IOException();
     }
    catch(IOException error)
     { 
      cancel(); 
      throw new IOException();
     }
   }

  //--------------------------------------------------------

  @Override
  public void query(MapTile tile,ITileDataSink listener) 
  {
   // save the tile

   this.tile=tile;

   // create a callback for maps to handle

   ScaledTileCallback callback=new ScaledTileCallback(listener);

   //----------------------------------------------------------
   // find overlapping maps with a single tile request
   //----------------------------------------------------------

   double dt=1.0/(1<<tile.zoomLevel);

   tileX=(int)(Math.abs(MercatorProjection.toLatitude(tile.y+dt)-MercatorProjection.toLatitude(tile.y))*1000000.0)/Tile.SIZE;
   tileY=(int)(Math.abs(MercatorProjection.toLongitude(tile.x+dt)-MercatorProjection.toLongitude(tile.x))*1000000.0)/Tile.SIZE;

   // Mercator y grows southward, so tile.y+dt gives the southern latitude; the four values are
   // passed as south, west, north, east.
   double tileX2=MercatorProjection.toLatitude(tile.y+dt);
   double tileY1=MercatorProjection.toLongitude(tile.x);
   double tileX1=MercatorProjection.toLatitude(tile.y);
   double tileY2=MercatorProjection.toLongitude(tile.x+dt);
   
   ArrayList<MapFileTileSource> maps=this.mapFiles.findMapsAt(tileX2,tileY1,tileX1,tileY2);
   QueryResult status=QueryResult.SUCCESS;

   //------------------------------------------------------------
   // load the default source, at zoom 5 from the scaled zoom 4 parent
   //------------------------------------------------------------

   if(6>tile.zoomLevel && tile.zoomLevel>4)
    {
     //-------------------------------------------
     // request the parent tile and scale it
     //-------------------------------------------

     int value=tile.zoomLevel-4;
     // Only zoom 5 reaches here, so value is 1 and upscale is 2.
     int upscale=1<<value;

     int niVal=tile.tileX%upscale;
     int njVal=tile.tileY%upscale;

     // Example: tile (7,12) at zoom 5 has parent (3,6) at zoom 4, with niVal 1 and njVal 0. That
     // makes offsetX half a tile, offsetY 0 and scale 2, so process maps the parent's right half
     // onto the whole tile.
     MapTile parent=new MapTile(tile.node,tile.tileX>>value,tile.tileY>>value,4);

     float size=Tile.SIZE;

     callback.scale=(float)upscale;
     callback.offsetX=niVal*size/upscale;
     callback.offsetY=size*njVal/upscale;
     
     // get the source for the scaled tile

     ITileDataSource layer=this.defaultSource.getDataSource();
     layer.query(parent,callback);
    }
   else
    if(2<=tile.zoomLevel && tile.zoomLevel<=4)
     {
      //-------------------------------------------
      // request the actual tile
      //-------------------------------------------

      // get the source for the unscaled tile

      ITileDataSource layer=this.defaultSource.getDataSource();
      // scale stays 0 here, so process passes points through unchanged; below zoom 2 and from zoom
      // 6 up the default source is not queried.
      layer.query(tile,callback);
     }

   // load each overlapping map into the shared callback

   boolean empty=true;

   for(int n=0;n<maps.size();n++)
    {
     MapFileTileSource map=maps.get(n);

     if(map!=null)
      {
       ITileDataSource source2=map.getDataSource();
       source2.query(tile,callback);
       // The feature count is cumulative over the callback, so once any source has added a
       // feature, empty stays false; from zoom 6 up only map files feed it.
       if(!callback.hasNoFeatures()) empty=false; 
      }
    }      

   //-----------------------------------------------------------------
   // no map produced features: add a placeholder boundary feature
   //-----------------------------------------------------------------

   if(empty && 6<=tile.zoomLevel)
    {
     // Builds an X from two lines inset by Tile.SIZE/15 (integer division) on each side, tagged as
     // a level 2 administrative boundary on layer 5; e.g. a size of 256 gives lines
     // (17,17)-(239,239) and (239,17)-(17,239).
     MapElement feature=new MapElement();

     int dim=Tile.SIZE;
     int dim2=dim/15;

     feature.setLayer(5);
     feature.startLine();

     feature.addPoint(dim2,dim2);
     feature.addPoint(dim-(dim2),dim-(dim2));

     feature.startLine();

     feature.addPoint(dim-(dim2),dim2);
     feature.addPoint(dim2,dim-(dim2));

     Tag values[]={new Tag("admin_level","2"),new Tag("boundary","administrative")};
     feature.tags.set(values);

     callback.process(feature); 
    }

   // The status is SUCCESS unless some source reported another result; the last such result wins.
   if(callback.result!=null) status=callback.result;
   listener.completed(status);
  }

  //--------------------------------------------------------

  public void dispose()
  {
   // close all map files

   if(this.mapFiles!=null) this.mapFiles.closeAll();
  }

  //--------------------------------------------------------

  protected boolean accept(String path,boolean isDefault)
  { throw null; }

  //--------------------------------------------------------

  public void openSource()
  {
   // Does nothing when the layer has no source.
   String dir=null,filter=null;

   // get parameters

   if(this.source!=null)
    {
     dir=this.source.getOption("path");  
     filter=this.source.getOption("filter");

     // configure map database

     if(this.mapFiles!=null) this.mapFiles.closeAll();
     // Any previous set is closed first; the anonymous subclass routes the file test to this
     // layer's accept.
     this.mapFiles=new MapFileSet(dir,filter) { @Override protected boolean matches(String path,boolean isDefault) { return(accept(path,isDefault)); } };

     this.mapFiles.loadMaps(dir);
    }
  }

  //--------------------------------------------------------

  @Override
  public void cancel()
  {
  }

  //--------------------------------------------------------

  public void setRenderTheme(ITileCache theme)
  { 
   this.renderTheme=theme; 
  }

  //--------------------------------------------------------

  static class ScaledTileCallback implements ITileDataSink
   {
    /**
     * 0 by default; points are transformed only when scale is above 1.
     */
    public float scale;
    /**
     * Pixel offset of the tile inside the scaled parent, subtracted before scaling.
     */
    public float offsetX,offsetY;

    //----------------------------------------------------------

    private ITileDataSink delegate;
    private int featureCount;
    /**
     * Null until completed sees a non-success result; completed never forwards to the delegate,
     * which leaves completion to query.
     */
    private QueryResult result;

    //----------------------------------------------------------

    public ScaledTileCallback(ITileDataSink delegate) 
    { this.delegate=delegate; }

    //----------------------------------------------------------

    public boolean hasNoFeatures() 
    { return(this.featureCount==0); }

    //----------------------------------------------------------

    @Override
    public void process(MapElement feature) 
    {
     // scale feature

     int pointCount=feature.getNumPoints();

     if(this.scale>1.0f)
      {
       // scale feature points relative to the tile offset

       for(int n=0;n<feature.points.length;n+=2) 
        { 
         // Example: with offsetX 128 and scale 2, x 200 becomes (200-128)*2 = 144; an x below the
         // offset ends up negative, outside the tile.
         feature.points[n+0]=((feature.points[n+0]-this.offsetX)*this.scale);
         feature.points[n+1]=((feature.points[n+1]-this.offsetY)*this.scale);
        }
      }

     // The feature's points are changed in place before the delegate sees it.
     this.delegate.process(feature);

     //-------------------------------------------------
     // a single feature with no points will not contain
     // any useful data and is treated as being empty
     //-------------------------------------------------

     if(pointCount>0) this.featureCount++;
    }

    //----------------------------------------------------------

    @Override
    public void completed(QueryResult result) 
    { if(result!=QueryResult.SUCCESS) this.result=result; }

    //----------------------------------------------------------

    // A tile image from a source passes to the listener unscaled.
    @Override
    public void setTileImage(Bitmap bitmap) 
    { this.delegate.setTileImage(bitmap); }

    //----------------------------------------------------------
   }

  //--------------------------------------------------------
 }

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
