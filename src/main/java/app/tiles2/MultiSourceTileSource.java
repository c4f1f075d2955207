package app.tiles2;

import app.cache.TileCache;
import app.cache.TileStore;
import app.mapfile.MapLoader;
import app.sources.RenderTheme;
import app.tiles.TileLoader;
import app.tiles.TileSource;

import java.io.File;
import java.io.IOException;

/**
 * Loader that owns a single MultiSourceTileLayer, which createSource returns every time.
 */
public class MultiSourceTileSource 
 extends TileLoader 
  {
   TileCache tileCache;
   TileStore tileStore;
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

     // layer must exist when close() runs.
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
   public TileSource createSource()
    {
     return(this.layer);
    }

   //------------------------------------------------------------

   @Override
   public FileOpenResult getStatus()
   {
    // A missing path gives a failure result. An empty string still passes.
    if(!this.params.containsKey("path")) return(new FileOpenResult("no multi source directory set"));

    this.mapFile=new File(this.params.get("path"));
    this.tileCache=new TileCache();

    return(FileOpenResult.SUCCESS);
   }

   //-------------------------------------------------------------

   @Override
   public void setOwner(RenderTheme theme)
   {
    super.setOwner(theme);
    
    // Only a layer that already exists receives the theme here.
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
       try 
        { this.layer=new MultiSourceTileLayer(this) 
            {
             // File selection is delegated to this source's accept, so a subclass of the source
             // decides.
             @Override
             protected boolean accept(String path,boolean isDefault)
             { return(MultiSourceTileSource.this.accept(path,isDefault)); }
            };
        } 
       catch(IOException error) 
        { error.printStackTrace(); }
      }
    
    // Runs on every call, so reopening rescans the directory with the current params.
    this.layer.openSource();      
    }

   //-------------------------------------------------------------

   public boolean open(String database,String filter)
   {
    putParam("path",database);
    // A null filter is stored as "", which MapFileSet treats as no filter.
    putParam("filter",filter!=null ? filter : "");

    ensureLayer();
    return(true);
   }
  }

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
