/*
 * Builds one composite Drawer from a list of overlay files, creating a MapOverlayTileSource for
 * each path whose lowercased name ends in a supported extension.
 */
package app.overlay3;

import app.airspace.SourceRegistry;
import app.core.AppLog;
import app.core.ObjectList;

import overlay2.CompositeDrawer;
import overlay2.Drawer;

/**
 * Creator for tile sources, based on the file extension
 */

public class OverlayTileSourceFactory
{
  private static Drawer createTileSource(String path) throws 
    Exception
  {
    for (int i = 0; i < SourceRegistry.SUPPORTED_EXTENSIONS.length; i++)
    {
      String extension = SourceRegistry.SUPPORTED_EXTENSIONS[i];
      if ( path.toLowerCase().endsWith(extension) )
      {
        return new MapOverlayTileSource(path);
      }
    }
    throw new Exception("No overlay tile source created for file \""+path+"\", unknown file type!");
  }
  
  public static Drawer createOverlayTileSources(String[] paths)
  {
    ObjectList<Drawer> result = new ObjectList<Drawer>();
    
    for (String path : paths)
    {
      try
      {
        // A path that fails is logged and skipped, so the composite can hold fewer drawers than
        // paths, or none.
        result.add(createTileSource(path));
      }
      catch (Exception e)
      {
        AppLog.logErrorTrace("createOverlayTileSource file=\""+path+"\"!",e);
      }
    }
    
    return new CompositeDrawer(result);
  }
  
}
