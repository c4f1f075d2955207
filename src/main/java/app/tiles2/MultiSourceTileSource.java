/*
 * TileSource whose data source is a single MultiSourceTileLayer. open(database, filter) stores the
 * path and filter options and creates or reloads the layer through ensureLayer; getDataSource
 * returns null until then. close disposes the layer, which closes its map files, and stops the
 * loader if there is one. accept, supplied by subclasses, decides which map files the layer uses.
 */
package app.tiles2;

import app.cache.TileCache;
import app.mapfile.MapLoader;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.ITileDataSource;

import java.io.File;
import java.io.IOException;

public class MultiSourceTileSource 
 extends TileSource 
  {
   TileCache tileCache;
   TileCache tileStore;
   MapLoader loader;
   File mapFile;

   MultiSourceTileLayer layer; 

   //------------------------------------------------------------

   @Override
   public void close()
    {
     this.tileCache=null;
     this.tileStore=null;
     this.mapFile=null;

     // Requires a layer, i.e. ensureLayer has run.
     this.layer.dispose();
     this.layer=null; 

     if(this.loader!=null)
      {
       this.loader.stop();
       this.loader=null;
      }
    }

   //------------------------------------------------------------

   @Override
   public ITileDataSource getDataSource()
    {
     return(this.layer);
    }

   //------------------------------------------------------------

   @Override
   public OpenResult open()
   {
    // Checks only the path option; the layer is not created here.
    if(!this.options.containsKey("path")) return(new OpenResult("no multi source directory set"));

    this.mapFile=new File(this.options.get("path"));
    this.tileCache=new TileCache();

    return(OpenResult.SUCCESS);
   }

   //-------------------------------------------------------------

   @Override
   public void setCache(ITileCache theme)
   {
    super.setCache(theme);
    
    // Passed on only if the layer already exists.
    if(this.layer!=null) this.layer.setRenderTheme(theme);
   }

   //-------------------------------------------------------------

   protected boolean accept(String path,boolean isDefault)
   { throw null; }

   //-------------------------------------------------------------
   
   public void ensureLayer()
    {
     // create the layer once, then (re)load its map files

     if(this.layer==null) 
      {
       // The layer constructor throws when the path option is missing, so options are set before
       // this call; the error is only printed.
       try 
        { this.layer=new MultiSourceTileLayer(this) 
            {
             @Override
             protected boolean accept(String path,boolean isDefault)
             { return(MultiSourceTileSource.this.accept(path,isDefault)); }
            };
        } 
       catch(IOException error) 
        { error.printStackTrace(); }
      }
    
    // Runs on every call, so calling open again with a new path or filter reloads the map files.
    this.layer.openSource();      
    }

   //-------------------------------------------------------------

   public boolean open(String database,String filter)
   {
    setOption("path",database);
    // A null filter is stored as empty, which MapFileSet treats as accepting every .map file.
    setOption("filter",filter!=null ? filter : "");

    ensureLayer();
    return(true);
   }
  }

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
