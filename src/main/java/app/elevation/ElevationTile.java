package app.elevation;

/**
 * One DEM tile queued by {@link ElevationLoader}: its grid cell, the file it is read from, and the
 * bytes read. A tile that failed to load keeps null data and a path starting with "ERROR ".
 */
public class ElevationTile 
{
    public int tileX;
    public int tileY;
    public String path;
    public byte[] data;

    public ElevationTile(int tileX, int tileY, String path) 
    {
	this.tileX = tileX;
	this.tileY = tileY;
	this.path = path;
    }
}
