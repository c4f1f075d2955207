/*
 * Turns a comma-separated list of longitude,latitude pairs into tile-coordinate shapes for zoom
 * levels 7 to 15 and answers whether a tile position falls inside them. initLevels builds zoom 12
 * from the pairs first and replaces it with an outline of shifted tiles. It then builds the levels
 * below 12 directly from the pairs and derives the levels above 12 by scaling the zoom-12 outline.
 * Each level keeps a tile array in tiles and a min/max box in boxes, both indexed by zoom minus
 * baseZoom, and each box is widened by one tile on every side. contains checks the box first and,
 * from zoom 12 up, also runs a ray-casting polygon test over that level's tiles.
 */
package app.geo2;

import app.logging2.Log2;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;

public class TileBoundingBox 
{
  /**
   * From zoom 12 up the entries are polygon vertices in order; below 12 the array has one slot per
   * distinct tile, but the slots stay null.
   */
  public TilePoint[][] tiles;
  public int baseZoom = 0;
  /**
   * Per level a {min, max} pair of tile corners, created by updateBounds and widened by
   * growBounds; entries start null.
   */
  private TilePoint[][] boxes;
  
  
  /**
   * Needs at least four parts. A part that is not a number makes Double.valueOf throw
   * NumberFormatException, and an odd count of parts makes buildLevel read past the array.
   */
  public TileBoundingBox(String parameterString)
  {
    String[] parts = parameterString.split(",");
    if (parts.length < 4)
      throw new RuntimeException("BoundingBox: Invalid String \""+parameterString+"\"!");
      
    double[] doubles = new double[parts.length];
    
    for (int i=0; i < parts.length; i++)
     doubles[i] = Double.valueOf(parts[i]);
    
    // Fixes the range to zoom 7..15, so baseZoom becomes 7 and nine levels exist.
    initLevels(doubles, 7, 15);
  }
  
  
  
  
  /**
   * Must run after updateBounds has created the level's box; otherwise min is null.
   */
  private void growBounds(int z)
  {
    int index = z - this.baseZoom;
    
    TilePoint min = this.boxes[index][0];
    TilePoint max = this.boxes[index][1];
    
    min.x--;
    min.y--;
    max.x++;
    max.y++;
  }
  
  
  /**
   * Drops duplicate tiles by x and y, sizes the level's array to the distinct count, and feeds
   * each tile into the box.
   */
  private void buildLevel(int z, double[] boundingBox)
  {
    ArrayList<TilePoint> results = new ArrayList<TilePoint>();
    int index = z - this.baseZoom;
    
    for (int i=0; i < boundingBox.length; i+=2) 
    {
      TilePoint point = toTile(boundingBox[i], boundingBox[i+1], z);
      
      if (!results.contains(point))
      {
        results.add(point);
      }
    }
    
    this.tiles[index] = new TilePoint[results.size()];
    for (int i=0; i < this.tiles[index].length; i++)
    {
      TilePoint point = results.get(i);
      
      updateBounds(point, z);
      // Tiles are kept only from zoom 12 up; lower levels are used through their box alone.
      storeTile(point, i, z);
    }
    
    growBounds(z);
  }
  
  
  /**
   * Scales by 2 to the power of the zoom difference, e.g. from 12 to 15 the factor is 8 and x=100
   * becomes 800; it reads the outlined level 12, so it must run after buildOutline.
   */
  private void deriveLevel(int z, int fromZoom)
  {
    int diff = z - fromZoom;
    if (diff == 0)
      return;
    
    boolean into = true;
    if (diff < 0)
    {
      into = false;
      diff = diff * -1;
    }
    
    TilePoint[] source = this.tiles[fromZoom - this.baseZoom];
    
    TilePoint[] zoomed = new TilePoint[source.length];
    int factor = 1 << diff;
    int index = z - this.baseZoom;
    
    for (int i=0; i < source.length; i++)
    {
      zoomed[i] = source[i].zoomTo(factor, into, z);
    }
    
    this.tiles[index] = zoomed;
    for (int i=0; i < zoomed.length; i++)
      updateBounds(zoomed[i], z);
    
    growBounds(z);
  }
  
  
  /**
   * Counts only the three low bits, which is all a neighbour mask uses, so the result is 0 to 3.
   */
  private static int countBits(int i)
  {
    int bitCount = 0;
    if ((i & 1) != 0)
      bitCount++;
    
    if ((i & 2) != 0)
      bitCount++;
  
    if ((i & 4) != 0)
      bitCount++;
    
    return (bitCount);
  }
  
  
  // Each mask holds the three neighbours on one side or corner of the tile;
  // the side with the fewest neighbours inside the outline decides the offset.
  private void computeOffset(TilePoint tile)
  {
    int mask1 = 0; // top
    int mask2 = 0; // bottom
    int mask3 = 0; // left
    int mask4 = 0; // right
    
    int mask5 = 0; // top left
    int mask6 = 0; // top right
    int mask7 = 0; // bottom left
    int mask8 = 0; // bottom right
    
    // Neighbours are tested against this level's current tiles, so during buildOutline the test
    // runs on the original vertex tiles; each inside neighbour sets one bit in every mask that
    // shares it.
    if (this.isInside(tile.x-1, tile.y-1, tile.z))
    {
      mask1 |= 1;
      mask3 |= 4;
      mask5 |= 2;
    }
    
    if (this.isInside(tile.x, tile.y-1, tile.z))
    {
      mask1 |= 2;
      mask5 |= 4;
      mask6 |= 1;
    }
    
    if (this.isInside(tile.x+1, tile.y-1, tile.z))
    {
      mask1 |= 4;
      mask4 |= 1;
      mask6 |= 2;
    }
    
    if (this.isInside(tile.x-1, tile.y, tile.z))
    {
      mask3 |= 2;
      mask5 |= 1;
      mask7 |= 4;
    }
    
    if (this.isInside(tile.x+1, tile.y, tile.z))
    {
      mask4 |= 2;
      mask6 |= 4;
      mask8 |= 1;
    }
    
    if (this.isInside(tile.x-1, tile.y+1, tile.z))
    {
      mask2 |= 4;
      mask3 |= 1;
      mask7 |= 2;
    }
    
    if (this.isInside(tile.x, tile.y+1, tile.z))
    {
      mask2 |= 2;
      mask7 |= 1;
      mask8 |= 4;
    }
    
    if (this.isInside(tile.x+1, tile.y+1, tile.z))
    {
      mask2 |= 1;
      mask4 |= 4;
      mask8 |= 2;
    }
    
   // min starts above any possible count, so mask1 is always taken first and mod never stays 0;
   // strict comparisons keep the earlier mask on ties. Example: with no inside neighbour above,
   // mask1 is 0 and min becomes 0, and no later mask can replace it.
   int modifications[] = null;
   int min = 10;
   int mod = 0;
   int selected = 10;
   
   int tmp = countBits(mask1);
   if (tmp < min)
   {
     min = tmp;
     mod = 1;
     selected = mask1;
   }
   
   tmp = countBits(mask2);
   if (tmp < min)
   {
     min = tmp;
     mod = 2;
     selected = mask2;
   }
   
   tmp = countBits(mask3);
   if (tmp < min)
   {
     min = tmp;
     mod = 3;
     selected = mask3;
   }
   
   tmp = countBits(mask4);
   if (tmp < min)
   {
     min = tmp;
     mod = 4;
     selected = mask4;
   }
   
   tmp = countBits(mask5);
   if (tmp < min)
   {
     min = tmp;
     mod = 5;
     selected = mask5;
   }
   
   tmp = countBits(mask6);
   if (tmp < min)
   {
     min = tmp;
     mod = 6;
     selected = mask6;
   }
   
   tmp = countBits(mask7);
   if (tmp < min)
   {
     min = tmp;
     mod = 7;
     selected = mask7;
   }
   
   tmp = countBits(mask8);
   if (tmp < min)
   {
     min = tmp;
     mod = 8;
     selected = mask8;
   }
   
   // Each array holds three offset pairs for the chosen side, and selectOffsets picks one.
   // Continuing the example, mask 0 has bit 2 clear, so top gives (0, -1), one tile up.
   switch(mod)
   {
     case 1: modifications = selectOffsets(selected, new int[]{ -1, -1, 0, -1, 1, -1 }); break;
     case 2: modifications = selectOffsets(selected, new int[]{ 1, 1, 0, 1, -1, 1 }); break;
     case 3: modifications = selectOffsets(selected, new int[]{ -1, 1, -1, 0, -1, -1 }); break;
     case 4: modifications = selectOffsets(selected, new int[]{ 1, -1, 1, 0, 1, 1 }); break;
     case 5: modifications = selectOffsets(selected, new int[]{ -1, 0, -1, -1, 0, -1 }); break;
     case 6: modifications = selectOffsets(selected, new int[]{ 0, -1, 1, -1, 1, 0 }); break;
     case 7: modifications = selectOffsets(selected, new int[]{ 0, 1, -1, 1, -1, 0 }); break;
     case 8: modifications = selectOffsets(selected, new int[]{ 1, 0, 1, 1, 0, 1 }); break;
   }
   
   // When every neighbour on the chosen side is inside, selectOffsets returns null and the tile
   // keeps its existing offsets.
   if (modifications != null)
   {
     tile.offsetX = modifications[0];
     tile.offsetY = modifications[1];
   }
  }
  
  
  /**
   * Returns true only when z is above baseZoom and the point lies in that level's widened box,
   * edges included, so zoom 7 always yields false. A zoom past the last level throws inside the
   * try, is logged, and gives false.
   */
  private boolean isInBox(float x, float y, int z) 
  {
    int index = z - this.baseZoom;
    
    try 
    {
      if ((z > this.baseZoom) && (index > 0))
      {
        TilePoint min = this.boxes[index][0];
        TilePoint max = this.boxes[index][1];
        
        if (max.x >= x && min.x <= x && max.y >= y && min.y <= y)
        {
          return true;
        }
        
      }
    } 
    catch (Exception e) 
    {
      Log2.printError("containsBox("+x+", "+ y+", "+index+", "+baseZoom+
          ",  failed "+e.getMessage(), e);
    }
    
    return false;
  }
  
  
  // point-in-polygon test (ray casting) against the tiles of the given zoom level
  private boolean isInside(float x, float y, int z)
  {
    int index = z - this.baseZoom;
    
    if (index < 0)
    {
      Log2.error("Oje!");
    }
    
    boolean isInside = false;
    int npol = this.tiles[index].length;

    // j trails i by one and starts at the last vertex, so the closing edge is included; a point
    // whose integer part equals a vertex counts as inside at once.
    for (int i = 0, j = npol - 1; i < npol; j = i++) 
    {
      if ((this.tiles[index][i].x == (int)x) && (this.tiles[index][i].y == (int) y))
        return (true);
      
      // The first test requires the edge to cross the point's horizontal line, which also keeps
      // the divisor non-zero; the second checks that the crossing lies right of x.
      if ( ((this.tiles[index][i].y > y) != (this.tiles[index][j].y > y)) &&
           (x < (this.tiles[index][j].x - this.tiles[index][i].x) * (y - this.tiles[index][i].y) / 
                 (this.tiles[index][j].y - this.tiles[index][i].y) + this.tiles[index][i].x)) 
      {
        isInside = !isInside;
      }
    }

    return isInside;
  }
  
  
  
  /**
   * Shifts each tile that computeOffset gives a non-zero offset, dropping duplicate positions,
   * then links every shifted tile to its nearest remaining neighbour.
   */
  private ArrayList<TilePoint> extractOutline(int z)
  {
    ArrayList<TilePoint> unconnected = new ArrayList<TilePoint>();
    ArrayList<TilePoint> connected = new ArrayList<TilePoint>();
    int index = z - this.baseZoom;
    
    for (TilePoint tile : this.tiles[index])
    {
      computeOffset(tile);
        
      if ((tile.offsetX != 0) || (tile.offsetY != 0))
      {
        TilePoint newTile = new TilePoint(tile.x + tile.offsetX, tile.y + tile.offsetY, tile.z);
          
        if (!unconnected.contains(newTile))
          unconnected.add(newTile);
      }
    }
    
    // Each tile finds its nearest other tile still in the list and is removed, and that neighbour
    // is appended unless already present. Example: A(0,0), B(0,1), C(5,5) append B for A and C for
    // B; C, left alone, adds nothing, so the result is [B, C].
    ListIterator<TilePoint> tileIter = unconnected.listIterator();
    
    while(tileIter.hasNext())
    {
      TilePoint tile = tileIter.next();
      
      long min = Long.MAX_VALUE;
      TilePoint minTile = null;
      for (TilePoint curNeighbor : unconnected)
      {
        long curDist = tile.distanceSquared(curNeighbor);
        // Identity keeps a tile from picking itself; ties keep the first tile in list order.
        if ((tile != curNeighbor) && (curDist < min))
        {
          min = curDist;
          minTile = curNeighbor;
        }
      }
      
      if ((minTile != null) && (!connected.contains(minTile)))
      {
        tileIter.remove();
        connected.add(minTile);
      }
    }
       
    return connected;
  }
  
  
  /**
   * Bit 2 is the middle neighbour of the three and bits 1 and 4 are the ends; the first clear bit,
   * tested in that order, picks values[2..3], values[0..1] or values[4..5].
   */
  private static int[] selectOffsets(int mask, int[] values) 
  {
    if ((mask & 2) == 0) 
    {
     return new int[]{ values[2], values[3] };
    }
    else if ((mask & 1) == 0) 
    {
     return new int[]{ values[0], values[1] };
    }
    else if ((mask & 4) == 0) 
    {
     return new int[]{ values[4], values[5] };
    }
       
    return null;
   }
  
  
  private void initLevels(double[] boundingBox, int min, int max) 
  {
    int points = (int) (boundingBox.length / 2);
    int zoomLevels =  (max - min) + 1;
    this.baseZoom = min;
    
    this.tiles = new TilePoint[zoomLevels][];
    this.boxes = (TilePoint[][]) Array.newInstance(TilePoint.class, new int[]{ zoomLevels, 2 });
    
    // Level 12 is built and outlined before the loop because the higher levels are derived from
    // it; the loop skips 12 itself.
    buildLevel(12, boundingBox);
    buildOutline(12);

    for (int z=this.baseZoom; z <= max; z++)
    {
      if (z < 12) 
      {
        buildLevel(z, boundingBox);
      }
      else if (z > 12)
      {
        deriveLevel(z, 12);
      }
    }
  }
  
  
  /**
   * Web Mercator projection to fractional tile coordinates, rounded to the nearest integer with .5
   * going down and clamped to 0..2^zoom-1. Example: longitude 0 at zoom 12 gives (180/360)*4096 =
   * 2048.0, so x is 2048; a fraction of 10.7 becomes 11.
   */
  private TilePoint toTile(double lon, double lat, int zoom) 
  {
    int xtile = 0, ytile = 0, intzoom = 1 << zoom;

    double floatTileX = ((lon + 180) / 360) * intzoom;
    double floatTileY = (1 - (Math.log(Math.tan(Math.toRadians(lat)) + 1
        / Math.cos(Math.toRadians(lat)))
        / Math.PI))
        / 2 * intzoom;
    
    double floorTileX = Math.floor(floatTileX);
    double floorTileY = Math.floor(floatTileY);
    double diffX = floatTileX - floorTileX;
    double diffY = floatTileY - floorTileY;
    double targetTileX = floatTileX;
    double targetTileY = floatTileY;
    
    if (diffX > 0.5)
    {
      targetTileX = Math.ceil(floatTileX);
    }
    else 
    {
      targetTileX = floorTileX;
    }
    
    if (diffY > .5)
    {
      targetTileY = Math.ceil(floatTileY);
    }
    else 
    {
      targetTileY = floorTileY;
    }

    xtile = (int) targetTileX;
    ytile = (int) targetTileY;
    
    if (xtile < 0)
      xtile = 0;
    if (xtile >= intzoom)
      xtile = intzoom - 1;
    
    if (ytile < 0)
      ytile = 0;
    if (ytile >= intzoom)
      ytile = intzoom - 1;

    return new TilePoint(xtile, ytile, zoom);
  }
  
  
  
  /**
   * The first tile creates min and max as fresh objects, so growBounds never moves a stored tile;
   * afterwards each axis extends whichever end the tile lies beyond.
   */
  private void updateBounds(TilePoint tile, int z) 
  {
    int index = z - this.baseZoom;
    TilePoint min = this.boxes[index][0];
    TilePoint max = this.boxes[index][1];
      
      
    if (min == null) 
    {
      this.boxes[index][0] = new TilePoint(tile.x, tile.y, z);
      this.boxes[index][1] = new TilePoint(tile.x, tile.y, z);
    }
    else 
    {
      if (tile.x > max.x)
        max.x = tile.x;
      else if (tile.x < min.x)
        min.x = tile.x;
      
      if (tile.y > max.y)
        max.y = tile.y;
      else if (tile.y < min.y)
        min.y = tile.y;
    }
      
  }
  
  private void storeTile(TilePoint tile, int position, int level) 
  {
    if (level >= 12)
      this.tiles[level - this.baseZoom][position] = tile;
    
  }
  
  
  /**
   * Replaces level z's vertex tiles with the linked outline and extends the box to cover it; a z
   * of 0 does nothing.
   */
  public void buildOutline(int z)
  {
    if (z != 0)
    {
      ArrayList<TilePoint> outline = extractOutline(z);
      TilePoint[] outlineArray = new TilePoint[outline.size()];
      
      tiles[z - baseZoom] = outline.toArray(outlineArray);
      
      for (TilePoint point : outline)
        updateBounds(point, z);
    }
  }
  
  
  public boolean contains(float x, float y, int zoom)
  {
    boolean result = false;
    if (isInBox(x, y, zoom))
    {
      if (zoom >= 12)
      {
        result = isInside(x, y, zoom);
      }
      else 
      {
        result = true;
      }
    }
    
    return result;
  }
  
  
  
  /**
   * equals and hashCode use only x and y, so duplicate and contains checks ignore zoom and
   * offsets.
   */
  public static class TilePoint 
  {
      public int x, y, z;
      public int offsetX, offsetY;

      public TilePoint(int x, int y, int z) 
      {
          this.x = x;
          this.y = y;
          this.z = z;
      }
      
      public long distanceSquared(TilePoint other)
      {
        int dy = this.y - other.y;
        int dx = this.x - other.x;
        
        return ((dy*dy) + (dx*dx));
      }
      
      
      /**
       * Zooming in multiplies, giving the top-left descendant tile. Zooming out divides and rounds
       * up when the remainder exceeds half the factor, e.g. factor 4 and x=7 give 1 with remainder
       * 3 > 2, so 2. Offsets are not carried over.
       */
      public TilePoint zoomTo(int factor, boolean zoomIn, int zoom)
      {
        int newX, newY;
        TilePoint result = null;
        if (zoomIn)
        {
          newX = this.x * factor;
          newY = this.y * factor;
          result = new TilePoint(newX, newY, zoom);
        }
        else 
        {
          int baseRest = factor / 2;
          int x = (this.x) % factor;
          int y = (this.y) % factor;
          
          newX = this.x / factor;
          newY = this.y / factor;
          
          if (x > baseRest)
            newX +=1;
          
          if (y > baseRest)
            newY +=1;
          
          result = new TilePoint(newX, newY, zoom);
        }
        
        return (result);
      }

      @Override
      public boolean equals(Object o) {
          if (this == o) return true;
          if (o == null || getClass() != o.getClass()) return false;
          TilePoint tilePoint = (TilePoint) o;
          return x == tilePoint.x &&
                  y == tilePoint.y ;
      }

      @Override
      public int hashCode() 
      {
          return Objects.hash(x, y);
      }
      
      @Override
      public String toString()
      {
        StringBuilder sb = new StringBuilder();
        
        sb.append("x=").append(x).append(" y=").append(y).append(" z=").append(z)
          .append(" xw=").append(offsetX).append(" yw=").append(offsetY);
        
        return (sb.toString());
      }
  }
}
