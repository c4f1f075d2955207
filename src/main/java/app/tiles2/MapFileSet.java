/*
 * Keeps the .map files found under a directory, each opened as a MapFileTileSource and keyed by
 * its lower-cased file name, and answers which of them overlap a box. loadMaps builds a new table
 * and swaps it in at the end. findMapsAt and closeAll read that table, so loadMaps has to run
 * first, because the table starts null. Which entries findMapsAt returns is decided by matches,
 * which a subclass supplies. matches is also told whether the entry is the default map, which is
 * the one with the earliest modified time.
 */
package app.tiles2;

import app.core.AppLog;
import org.oscim.core.BoundingBox;
import app.io.FileJob;
import app.io.FileList;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import app.storage.PathUtils;
import org.oscim.tiling.TileSource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MapFileSet 
 {
  /**
   * Set by loadMaps and also flagged through MapFileEntry.isDefault.
   */
  private MapFileEntry defaultMap;
  private Hashtable<String,MapFileEntry> mapsByName;

  private String path;
  /**
   * An empty filter accepts every .map file; otherwise only the file named after it is accepted,
   * in any case, e.g. filter "Alps" accepts only "alps.map".
   */
  private String filter;

  //---------------------------------------------------------------
  // ctor
  //---------------------------------------------------------------

  public MapFileSet(String path,String filter)
   {
    this.mapsByName=null;

    this.path=path;
    this.filter=filter;    
   }

  //---------------------------------------------------------------

  public void closeAll()
  {
   // Closes the tile sources but leaves the entries in the table.
   Enumeration<MapFileEntry> maps=this.mapsByName.elements();
   
   while(maps.hasMoreElements())
    {
     MapFileEntry entry=maps.nextElement();

     entry.mapFile.close();
     AppLog.writeLog("---> closed TS: "+entry.name);
    }
  }

  //---------------------------------------------------------------

  public ArrayList<MapFileTileSource> findMapsAt(double x,double y,double x2,double y2)
  {
   ArrayList<MapFileTileSource> maps=new ArrayList<MapFileTileSource>();   
   Enumeration<MapFileEntry> files=this.mapsByName.elements();

    while(files.hasMoreElements())
     {
      MapFileEntry entry=files.nextElement();            

      if(matches(entry.name,entry==this.defaultMap))
       {
        // The four coordinates go to the BoundingBox constructor in the order they were given.
        if(entry.intersects(new BoundingBox(x,y,x2,y2)))
         { maps.add(entry.mapFile); }
       }
     }

   return(maps);
  }

  //---------------------------------------------------------------
  
  protected boolean matches(String file,boolean isDefaultEntry)
  { throw null; }
  
  //---------------------------------------------------------------
  // use fileList
  //---------------------------------------------------------------

  public void loadMaps(String dir)
  {
   System.nanoTime();
   FileList fileList=null;

    try
     {
      fileList=new FileList(2,new String[]{dir},1) 
       { 
        @Override
        protected boolean shouldDescend(String url,int depth) 
         { 
          // At depth 0 every folder is descended; deeper, only folders whose name starts with "vt"
          // in any case, since the else pairs with the inner if.
          if(depth>0)
           if(FileJob.fileName(url).toLowerCase().startsWith("vt")) return(true);
          else return(false);
          
          return(true);
         } 
       };
     }
    catch(Exception error)
     { AppLog.writeLog(error.toString()); }

   // Filled locally and assigned only at the end, so readers see either the previous table or the
   // finished one.
   Hashtable<String,MapFileEntry> ret=new Hashtable<String,MapFileEntry>();  

   if(fileList!=null)
    {
     String pattern=this.filter.length()>0 ? this.filter.toLowerCase()+".map" : null;
     long time=Long.MAX_VALUE;

     for(int n=0;n<fileList.size();n++)
      {
       FileList.Entry entry=fileList.entryAt(n);

       String filename=entry.getKey().toLowerCase();

       if(filename.endsWith(".map") && (pattern==null || pattern.equalsIgnoreCase(filename)))
        {
         String path=PathUtils.normalizePath(entry.url);  
         MapFileTileSource mapFile=new MapFileTileSource();

         mapFile.setMapFile(path);

         // Files that fail to open are skipped.
         if(TileSource.OpenResult.SUCCESS==mapFile.open())
          {
           BoundingBox bounds=mapFile.getMapInfo().boundingBox;

           // A second file with the same lower-cased name, e.g. one in another folder, is closed
           // and dropped, so the first one listed wins.
           if(!ret.containsKey(filename))
                {
                 // store map by file name
                 // the earliest modified file becomes the default map
  
                 MapFileEntry mentry=new MapFileEntry(filename,bounds,mapFile); 
  
                 // Example: files modified at 300 and then at 100 leave the second as default;
                 // equal times keep the first.
                 if(entry.modified<time)
                  {
                   time=entry.modified;
                   this.defaultMap=mentry;
                  }
  
                 ret.put(filename,mentry);  
                }
           else
            { mapFile.close(); }
         }
       }
     }

    if(this.defaultMap!=null)
     { this.defaultMap.isDefault=true; }

    // make map data visible immediately

    this.mapsByName=ret;      
   }
  else
   { this.mapsByName=ret; }

  System.nanoTime();
 }

 //---------------------------------------------------------------
 // class MapFileEntry
 //---------------------------------------------------------------

 public class MapFileEntry 
  {
   public boolean isDefault;
   public String name;
   /**
    * Null bounds make intersects return false, so such a map is never found.
    */
   public BoundingBox bounds;
   public MapFileTileSource mapFile;

   //---------------------------------------------------------------
   // ctor
   //---------------------------------------------------------------

   public MapFileEntry(String name,BoundingBox bounds,MapFileTileSource mapFile) 
    {
     this.name=name;
     this.bounds=bounds;
     this.mapFile=mapFile;
    }

   //---------------------------------------------------------------
   // test if the file intersects the specified bounding box
   //---------------------------------------------------------------
  
   public boolean intersects(BoundingBox env) 
    { return(this.bounds!=null ? this.bounds.intersects(env) : false); }
  }
}

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
