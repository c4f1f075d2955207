package app.tiles2;

import app.coords.CoordMath;
import app.coords.KeyValue;
import app.coords.Position3i;
import app.coords.Way;
import app.mapfile.MapFile;
import app.maptile.Tile;
import app.sources.RenderTheme;
import app.tiles.TileLoadListener;
import app.tiles.TileSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Merges features from every map file overlapping a tile into one listener, and adds the default
 * vector source at zooms 2 to 5.
 */
public class MultiSourceTileLayer implements TileSource
 {
  private static TagMap lock=new TagMap();

  //--------------------------------------------------------

  private MultiSourceTileSource source;
  private OpenScienceMapSource defaultSource;
  private RenderTheme renderTheme;
  private MapFileSet mapFiles;
  private int tileX,tileY;
  private Position3i tile;
  private ArrayList<Object> pending;

  //--------------------------------------------------------

  public MultiSourceTileLayer(MultiSourceTileSource source) throws IOException 
   {
    this.pending=new ArrayList<Object>();
    this.source=source;
    this.defaultSource=new OpenScienceMapSource();

    try 
     {
      String dir=source.getParam("path");
      String filter=source.getParam("filter");

      // Only the path parameter is required. A null path runs destroy() and fails construction
      // with IOException.
      if(dir==null) throw new IOException();
     }
    catch(IOException error)
     { 
      destroy(); 
      throw new IOException();
     }
   }

  //--------------------------------------------------------

  @Override
  public void load(Tile tile,TileLoadListener listener) 
  {
   // save the tile

   this.tile=tile;

   // create a callback for maps to handle

   ScaledTileCallback callback=new ScaledTileCallback(listener);

   //----------------------------------------------------------
   // find overlapping maps with a single tile request
   //----------------------------------------------------------

   double dt=1.0/(1<<tile.zoom);

   // Tile width in CoordMath units, times a million, then integer-divided by the tile size. The
   // cast truncates the product before the division.
   tileX=(int)(Math.abs(CoordMath.toX(tile.lon+dt)-CoordMath.toX(tile.lon))*1000000.0)/Position3i.TILE_SIZE;
   tileY=(int)(Math.abs(CoordMath.toY(tile.lat+dt)-CoordMath.toY(tile.lat))*1000000.0)/Position3i.TILE_SIZE;

   // The box goes to findMapsAt as (x of lon+dt, y of lat, x of lon, y of lat+dt), and that order
   // is passed on unchanged to BoundingBox.
   double tileX2=CoordMath.toX(tile.lon+dt);
   double tileY1=CoordMath.toY(tile.lat);
   double tileX1=CoordMath.toX(tile.lon);
   double tileY2=CoordMath.toY(tile.lat+dt);
   
   // Needs openSource() to have run first, since mapFiles is only assigned there.
   ArrayList<MapFile> maps=this.mapFiles.findMapsAt(tileX2,tileY1,tileX1,tileY2);
   TileLoadListener.LoadResult status=TileLoadListener.LoadResult.SUCCESS;

   //------------------------------------------------------------
   // load the default source, at zoom 5 from the scaled zoom 4 parent
   //------------------------------------------------------------

   if(6>tile.zoom && tile.zoom>4)
    {
     //-------------------------------------------
     // request the parent tile and scale it
     //-------------------------------------------

     int value=tile.zoom-4;
     // At zoom 5, value is 1 and upscale is 2. Tile x=13 gives niVal 1 and parent x 6, so offsetX
     // is half the tile size: the right half of the parent.
     int upscale=1<<value;

     int niVal=tile.x%upscale;
     int njVal=tile.y%upscale;

     Tile parent=new Tile(tile.layer,tile.x>>value,tile.y>>value,4);

     float size=Position3i.TILE_SIZE;

     // The callback subtracts the offset and then multiplies by upscale, so the chosen quarter of
     // the parent fills the whole tile.
     callback.scale=(float)upscale;
     callback.offsetX=niVal*size/upscale;
     callback.offsetY=size*njVal/upscale;
     
     // get the source for the scaled tile

     TileSource layer=this.defaultSource.createSource();
     // createSource() builds a new source with its own memory cache on every call.
     layer.load(parent,callback);
    }
   else
    if(2<=tile.zoom && tile.zoom<=4)
     {
      //-------------------------------------------
      // request the actual tile
      //-------------------------------------------

      // get the source for the unscaled tile

      TileSource layer=this.defaultSource.createSource();
      layer.load(tile,callback);
     }

   // load each overlapping map into the shared callback

   boolean empty=true;

   // All maps share one callback, so features from every map reach the same listener.
   for(int n=0;n<maps.size();n++)
    {
     MapFile map=maps.get(n);

     if(map!=null)
      {
       TileSource source2=map.createSource();
       source2.load(tile,callback);
       // The count is cumulative across the shared callback. Empty stays true when no map
       // overlaps, whatever the default source delivered.
       if(!callback.hasNoFeatures()) empty=false; 
      }
    }      

   //-----------------------------------------------------------------
   // no map produced features: add a placeholder boundary feature
   //-----------------------------------------------------------------

   if(empty && 6<=tile.zoom)
    {
     // The placeholder is added only at zoom 6 and above, where no default source is requested.
     Way feature=new Way();

     int dim=Position3i.TILE_SIZE;
     // The inset is one fifteenth of the tile size, using integer division.
     int dim2=dim/15;

     feature.setLayer(5);
     feature.close();

     // Two corner-to-corner diagonals form an X inside the inset square.
     feature.addPoint(dim2,dim2);
     feature.addPoint(dim-(dim2),dim-(dim2));

     feature.close();

     feature.addPoint(dim-(dim2),dim2);
     feature.addPoint(dim2,dim-(dim2));

     // Tagged with OpenStreetMap administrative boundary keys at admin level 2.
     KeyValue values[]={new KeyValue("admin_level","2"),new KeyValue("boundary","administrative")};
     feature.tags.addAll(values);

     // Sent through the callback, so it is counted and forwarded. Scale is still 0 here, so its
     // points are not transformed.
     callback.onTileLoaded(feature); 
    }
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
   // If source is null, mapFiles stays unset.
   String dir=null,filter=null;

   // get parameters

   if(this.source!=null)
    {
     dir=this.source.getParam("path");  
     filter=this.source.getParam("filter");

     // configure map database

     this.mapFiles=new MapFileSet(dir,filter) { @Override protected boolean matches(String path,boolean isDefault) { return(accept(path,isDefault)); } };

     // Rescans the directory on every call, using the current path and filter.
     this.mapFiles.loadMaps(dir);
    }
  }

  //--------------------------------------------------------

  @Override
  public void destroy()
  {
  }

  //--------------------------------------------------------

  public void setRenderTheme(RenderTheme theme)
  { 
   this.renderTheme=theme; 
  }

  //--------------------------------------------------------

  static class ScaledTileCallback implements TileLoadListener
   {
    /**
     * scale keeps its default 0 unless the zoom-5 branch sets it.
     */
    public float scale;
    public float offsetX,offsetY;

    //----------------------------------------------------------

    private TileLoadListener delegate;
    /**
     * Counts only features with at least one point, across every load that shares this callback.
     */
    private int featureCount;

    //----------------------------------------------------------

    public ScaledTileCallback(TileLoadListener delegate) 
    { this.delegate=delegate; }

    //----------------------------------------------------------

    public boolean hasNoFeatures() 
    { return(this.featureCount==0); }

    //----------------------------------------------------------

    @Override
    public void onTileLoaded(Way feature) 
    {
     // scale feature

     int pointCount=feature.getPointCount();

     // Example: offset 128 and scale 2 map x=192 to (192-128)*2 = 128. Unscaled tiles pass through
     // untouched.
     if(this.scale>1.0f)
      {
       // scale feature points relative to the tile offset

       for(int n=0;n<feature.coords.length;n+=2) 
        { 
         feature.coords[n+0]=((feature.coords[n+0]-this.offsetX)*this.scale);
         feature.coords[n+1]=((feature.coords[n+1]-this.offsetY)*this.scale);
        }
      }

     // Forwarded before counting, so even empty features reach the delegate.
     this.delegate.onTileLoaded(feature);

     //-------------------------------------------------
     // a single feature with no points will not contain
     // any useful data and is treated as being empty
     //-------------------------------------------------

     if(pointCount>0) this.featureCount++;
    }

    //----------------------------------------------------------

    @Override
    public void onLoadResult(LoadResult result) 
    { this.delegate.onLoadResult(result); }

    //----------------------------------------------------------
   }

  //--------------------------------------------------------
 }

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
