/*
 * Draws the tiles of one offline map on top of a map canvas, one call per grid cell. draw picks
 * the overlay level for the requested zoom, shifted by zoomOffset, and may set the canvas depth
 * from the owning atlas. It then loads each needed tile synchronously through a MapTileRenderer
 * and draws it at its offset. When the canvas is 512 wide and overlay tiles are 256, a 2x2 block
 * of overlay tiles fills one cell.
 */
package app.overlay3;

import app.core.AppLog;
import app.io.FileJob;
import app.atlas.AtlasMap;
import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.geo3.MapSource;
import app.maps2.MapTileRenderer;

import gfx.Canvas2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mapsource.MapSourceType;

import overlay2.Drawer;

/**
 * Tile source that draws the tiles of an offline map as an overlay
 */

public class MapOverlayTileSource 
  implements Drawer
{
  private OfflineMap overlay;

	
	
	
	
	
	
  /**
   * Paths ending in .pk or .pk2 are opened as an atlas through their properties.mf file; other
   * paths go through the map source type matched by path. If neither applies, only an error is
   * logged and overlay stays null.
   */
  public MapOverlayTileSource(String path) throws 
    Exception
  {
    if ( path.endsWith(".pk")||path.endsWith(".pk2"))
    {
      overlay = AtlasMap.fromPath(FileJob.joinPath(path,"properties.mf"));
    }
    else
    {
      MapSourceType mst = MapSourceType.forPath(path);
      if ( mst!=null )
      {
        overlay = mst.load(path).getMap();
      }
      else
      {
        AppLog.logErrorLine("Overlay not supported '"+path+"'!");
      }
    }
  }

  /**
   * Only descriptors owned by an AtlasMap yield a value: the atlas tile index for the descriptor's
   * zoom. draw uses it as the canvas depth and treats null as no change.
   */
  private Integer getTileAlpha(MapDescriptor mapSource)
  {
    if ( mapSource!=null&&
      mapSource.getOwnerMap()!=null&&
      mapSource.getOwnerMap() instanceof AtlasMap)
    {
      AtlasMap atlasMap = (AtlasMap)mapSource.getOwnerMap();
      return atlasMap.getTileIndex(mapSource.getZoom());
    }
    return null;
  }
  
  /**
   * Loads with downloading allowed and waits for the result. The renderer is released in finally,
   * after TileLoader has taken its image if the renderer was ready.
   */
  private TileLoader loadTile(MapDescriptor mapSource, int tx, int ty)
  {
    MapTileRenderer loader = MapTileRenderer.create(mapSource,tx,ty);
    try
    {
      loader.setNoDownload(false);
      loader.load(null, true);
    	return new TileLoader(loader);
    }
    finally
    {
      loader.release();
    }
  }
  
  public void draw(Canvas2 canvas, int x, int y, int scaleIndex, boolean nextZoomLevel)
  {
    try
    {
      Graphics g = (Graphics)canvas;
      boolean isDouble =
        g.getCanvasWidth()==512&&
        tileSize()==256;
      
      scaleIndex += zoomOffset(nextZoomLevel);
      MapDescriptor mapSource = overlay.findDescriptorByKey(scaleIndex);
      if ( mapSource!=null )
      {
        Integer a = getTileAlpha(mapSource);
        if ( a!=null ) g.setDepth(a.intValue());
        try
        {
        boolean aContainsT[] = new boolean[1];
        if ( isDouble )
        {
          // Example: x=3, y=5 gives tiles (5,9), (6,9), (5,10) and (6,10), drawn at offsets (0,0),
          // (256,0), (0,256) and (256,256).
          int tx0 = x*2 - 1;
          int ty0 = y*2 - 1;
          int dx0 = 0;
          int dy0 = 0;
          drawTileImage(tx0, ty0, g, mapSource, dx0, dy0, aContainsT);
          int tx1 = tx0+1;
          int ty1 = ty0+1;
          int dx1 = +256;
          int dy1 = +256;
          drawTileImage(tx1, ty0, g, mapSource, dx1, dy0, aContainsT);
          drawTileImage(tx0, ty1, g, mapSource, dx0, dy1, aContainsT);
          drawTileImage(tx1, ty1, g, mapSource, dx1, dy1, aContainsT);
        }
        else
        {
          drawTileImage(x, y, g, mapSource, 0, 0, aContainsT);
        }
        }
        finally
        {
          // Restores depth 255 only if it was changed, even when a tile fails to draw.
          if ( a!=null ) g.setDepth(255);
        }
      }
    }
    catch (Exception e)
    {
      // Failures are logged and swallowed, so one bad cell does not interrupt the caller's
      // drawing.
      AppLog.logErrorTrace("MapOverlayTileSource.drawTile("+x+", "+y+", "+scaleIndex+")", e);
    }
  }

  protected void drawTileImage(int tx, int ty, Graphics g, MapDescriptor mapSource, int dx, int dy, boolean[] aContainsT)
  {
    TileLoader loadAndImage = loadTile(mapSource, tx, ty);
    if ( loadAndImage!=null && loadAndImage.getImage()!=null )
    {
      // draw the tile at its offset, then free the image
      g.drawImage(loadAndImage.getImage(), dx, dy, 20);
      loadAndImage.getImage().makeInteractive();
    }
  }
  
  public int tileSize()
  {
    return overlay.getDescriptor(0).getMapData().tiledWidth;
  }
  
  /**
   * Compares the dirty flag of the overlay's first descriptor with the caller's flag. A clean
   * overlay with the flag true gives +1, a dirty overlay with the flag false gives -1, and equal
   * states give 0. Example: scaleIndex 12 with a clean overlay and the flag true selects level 13.
   */
  private int zoomOffset(boolean nextZoomLevel)
  {
    MapSource mapSource = overlay.getDescriptor(0);
    if ( mapSource!=null )
    {
      if ( !mapSource.isDirty()&&nextZoomLevel ) 
      {
        return 1;
      }
      if ( mapSource.isDirty()&&!nextZoomLevel ) 
      {
        return -1;
      }
      return 0;
    }
    else
    {
      AppLog.logErrorLine("No map descriptor found in overlay "+overlay);
      return 0;
    }
  }

  static class TileLoader
    implements Runnable
  {
    private Image image;
    private MapTileRenderer loader;

    public TileLoader(MapTileRenderer loader)
    {
      if ( loader.isReady() )
      {
        image = loader.getImage();
      }
      this.loader = loader;
    }

    public Image getImage()
    {
      return image;
    }

    public void run()
    {
      if ( image==null )
      {
        try
        {
          loader.load(null,false);
        }
        catch (Exception e)
        {
          AppLog.logErrorLine("Loading overlay tile failed '"+loader+"'!");
        }
        finally
        {
          loader.release();
        }
      }
    }

    public String toString()
    {
      return "imageAndLoad "+loader;
    }
  }
}
