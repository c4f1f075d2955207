/*
 * Contract for terrain-height sources: plain and interpolated height lookups, grid index and tile
 * corner conversions, and tile path building and loading. It also covers listener registration for
 * tiles loaded in the background, and an init call that sets the data directories.
 * WorldElevationModel30 implements it and is built by ElevationModels through reflection.
 */
package app.elevation;

import app.core.ObjectList;
import app.geo2.Coordinate;

public interface ElevationModel 
{
    public int getElevation(Coordinate coord);
    public String getTilePath(int x, int y);
    public void cancelLoading(boolean interrupt);
    public int[] getElevationAndDelta(Coordinate coord);
    public String getTileUrl(int x, int y);
    public void notifyTileLoaded(ElevationTile tile);
    public boolean isErrorTolerant();
    public void removeListener(ElevationListener listener);
    public int getElevationWithMode(Coordinate coord, boolean mode);
    public int[] getGridIndex(Coordinate coord);
    public void adjustElevations(ObjectList<Coordinate> coords);
    public byte[] readTileData(String url);
    public void preloadTile(int x, int y);
    public void addListener(ElevationListener listener);
    public Coordinate getPosition(int x, int y);
    public void init(String path, String extensionPath);
    public int[] getGridCell(Coordinate coord);
}
