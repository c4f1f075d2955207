/*
 * Pairs a map Coordinate with an optional screen position; toString prints the coordinate,
 * followed by " / x,y" once screenPoint has been set.
 */
package app.geo2;

import app.geom.Point2d;

public class MapMarker 
{
  public Point2d screenPoint;
  public Coordinate feature;
  
  
  public MapMarker(Coordinate feature)
  {
    this.feature = feature;
  }
  
  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    
    result.append(feature);
    
    if (screenPoint != null)
    {
      result.append(" / ");
      result.append(screenPoint.x);
      result.append(",");
      result.append(screenPoint.y);
    }
    
    return (result.toString());
  }
}
