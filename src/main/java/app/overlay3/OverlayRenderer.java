/*
 * Renders overlay data into one map buffer per call. Tile overlays go through a composite Drawer,
 * and the other overlay files are drawn from cells fetched for the area around the buffer. The
 * constructor sorts the given paths into tile, OpenAir and remaining groups and builds a source
 * for each non-empty group.
 */
package app.overlay3;

import app.airspace.SourceRegistry;
import app.core.FileGroup;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.geo2.GridMath;
import app.geo3.MapSource;
import app.maps2.OverlayLayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import overlay2.Cell;
import overlay2.Drawer;
import overlay2.FeatureSearch;
import overlay2.OverlayFactory;
import overlay2.OverlaySource;

/**
 * Layer that draws overlay files and tile sources
 * on top of the map canvas
 */

public class OverlayRenderer
  implements OverlayLayer
{
	private MapSource currentMap;
	private int scaleIndex;
	
	private boolean visible = true;
	
	private OverlaySource airspaceLayer;
	private overlay.OverlayRenderer airspaceRenderer;
	private Drawer tileSource;
	private FeatureSearch openAirLayer;

  public OverlayRenderer(String[] paths)
    throws Exception
  {
  	// Group files according to extension
  	FileGroup tiles = new FileGroup(SourceRegistry.SUPPORTED_EXTENSIONS);
  	FileGroup openAir = new FileGroup(new String[]{".openair"});
  	FileGroup rest = new FileGroup(null);
  	FileGroup.groupFiles(
  	  paths,
  	  new FileGroup[]{
  	    tiles,
  	    openAir,
  	    rest
  	  });
  	
  	if ( rest.getFiles().size()>0 )
  	{
      // Files in the rest group become the cell-based layer drawn in render; it stays null when
      // the group is empty.
      airspaceLayer = OverlayFactory.createOverlay(
        rest.getFileArray(),
        null);
  	}
 	
  	// Create renderers
    airspaceRenderer = new overlay.OverlayRenderer();
    
    if ( tiles.getFiles().size()>0 )
    {
      tileSource = OverlayTileSourceFactory.createOverlayTileSources(tiles.getFileArray());
    }
    if ( openAir.getFiles().size()>0 )
    {
      // OpenAir files are only wrapped for feature search and handed out by getOpenAirLayer;
      // render does not draw them.
      openAirLayer = new FeatureSearch(
        OverlayFactory.createOverlay(openAir.getFileArray(), FeatureSearch.defaultConfig)
      );
    }
  }

  /**
   * Scans CELL_COUNTS downward for the last value below the map scale and clamps to 0 when none
   * is. Example: with counts {10, 100, 1000} and scale 500, the scan stops at index 1.
   */
  private void updateScale(MapSource mapSource)
  {
    double scale = mapSource.getScale();
		int n = GridMath.CELL_COUNTS.length - 1;
		for ( ;n >= 0 ; --n)
		{
			if ( GridMath.CELL_COUNTS[n] < scale ) break;
		}
		if ( n < 0 ) n = 0;
		scaleIndex = n;
    currentMap = mapSource;
  }

  public boolean isShown()
  {
    return visible;
  }
  
  public void setShown(boolean visible)
  {
    this.visible = visible;
  }
  
  
  public Image render(
    MapSource mapSource,
    float rotationAngle, 
    int x, int y,
    Image buffer)
  {
  	int w = buffer.getWidth();
  	int h = buffer.getHeight();
  	
  	// Grid update
  	if ( mapSource!=currentMap )
  	{
  		// Compared by identity, so the scale index is recomputed only when a different MapSource
  		// object arrives.
  		updateScale(mapSource);
  	}  
  	
  	// Example: w=h=256, x=2, y=3 gives left 256 and top 512. The queried corners are then grid
  	// points (0,256) and (768,1024), one buffer size beyond each side.
  	int left = (x-1)*w;
    int top = (y-1)*h;  
  	Coordinate ltc = mapSource.gridToLocation( // top left corner
  	  left-w, 
      top-h);
    int right = left + w;
    int bottom = top + h;
    Coordinate rbc = mapSource.gridToLocation( // bottom right corner 
      (right+w),
      (bottom+h));
    
    // Render!
    Graphics g = buffer.getGraphics();
    // visible gates only the tile overlay; the cell layer below is drawn whatever its value.
    if ( visible )
    {
      if ( tileSource!=null )
      {
        int zoom = mapSource.getZoom();
        if ( zoom>=0 )
        { // only draw overlay if valid zoom is set, sanity check
          tileSource.draw(g, x, y, zoom, mapSource.isDirty());
        }
      }
    }
      
    if ( null!=airspaceLayer )
    {
      Cell[] cells = airspaceLayer.getCells(
        scaleIndex,
        rbc.getLatitude(), // S
        ltc.getLatitude(), // N
        ltc.getLongitude(), // W
        rbc.getLongitude()); // E
      
      BoundingBox clip0 = new BoundingBox(left,top,right,bottom);
      // Offsets of -left and -top shift grid coordinates into buffer pixels, and the clip box
      // covers only the buffer's own area.
      airspaceRenderer.drawAll(g, mapSource,-left,-top,cells,clip0);
    }
    return buffer;
  }

  public FeatureSearch getOpenAirLayer()
  {
    return openAirLayer;
  }
}
