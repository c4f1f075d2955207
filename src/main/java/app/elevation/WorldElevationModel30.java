/*
 * Reads terrain heights from a grid of gzip-compressed tiles, each 501 by 501 little-endian 16-bit
 * samples and 500 sample steps wide. A coordinate is turned into a 0..360 longitude and a latitude
 * counted down from the north pole. Dividing by the tile step gives a tile index, and dividing by
 * the sample step gives a global sample index. buildTilePath puts a pack file in front of the tile
 * path when one listed by init covers the tile. The two synchronous lookups share a one-tile cache
 * in elevationData. getTilePath instead queues a tile for the inherited background loader, which
 * calls readTileData and then notifyTileLoaded to reach the listeners.
 */
package app.elevation;

import app.core.ObjectList;
import app.geo2.Coordinate;

import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import app.io.EntryInputStream;
import app.io.FileJob;
import app.io.PackLoader;

public class WorldElevationModel30 extends ElevationLoader implements ElevationModel 
{
	private String basePath;
	/**
	 * Root of the tile tree (basePath joined with the model name), set by init.
	 */
	private String dataPath;
	/**
	 * Tile indices of the bytes held in elevationData; together they form the one-tile cache.
	 */
	private int cachedX;
	private int cachedY;
	private byte[] elevationData;
	private ObjectList<String> packFiles;
	private ObjectList<ElevationListener> listeners;
	/**
	 * Bit 16 means error tolerant. The value goes to PackLoader for paths without ".pk"; ".pk"
	 * paths always use 2.
	 */
	private int mode;
	private boolean useRegionCache;
	/**
	 * Pack file found by the last buildTilePath call that looked up a region, or null.
	 */
	private String regionPath;

	public WorldElevationModel30()
	{
		super();
		useRegionCache = true;
		packFiles = new ObjectList<String>();
		// Starts error tolerant, since isErrorTolerant tests bit 16.
		mode = 16;
	}

	/**
	 * Shifts negative longitudes up by 360, so -0.5 becomes 359.5.
	 */
	private double normalizeLongitude(double value) 
	{
		return !(value >= 0.0) ? 
			value + 360.0 : value;
	}

	private double toLatitude(double value) 
	{
		return flipLatitude(value);
	}

	/**
	 * Maps 90 to 0 and -90 to 180; applying it twice returns the input, which toLatitude relies
	 * on.
	 */
	private double flipLatitude(double value) 
	{
		return 90.0 - value;
	}

	/**
	 * Reverses normalizeLongitude: 359.44 becomes -0.56.
	 */
	private double toLongitude(double value) 
	{
		return !(value < 180.0) ? 
			-(360.0 - value) : value;
	}

	/**
	 * Fills the buffer from a gzip stream, allocating 502002 bytes (501*501 two-byte samples) when
	 * none is given. Returns null only when PackLoader gives no stream; a shorter stream leaves
	 * the rest of the buffer as it was.
	 */
	private byte[] loadTileBytes(String url, byte[] buffer) 
	{
	EntryInputStream reader = null;
	GZIPInputStream gzipStream = null;

	try {
	    if (buffer == null) 
	    {
		buffer = new byte[502002];
	    }

	    if (url.indexOf(".pk") != -1)
	    {
		reader = PackLoader.openPackageBasic(url, null, 2);
	    } 
	    else 
	    {
		reader = PackLoader.openPackageBasic(url, null, mode);
	    }

	    if (reader != null) 
	    {
		gzipStream = new GZIPInputStream(reader);

		int pos = 0;
		int remaining = buffer.length;

		// One read may return fewer bytes than asked for, so it loops until the buffer is full or
		// the stream ends.
		while (pos < remaining) 
		{
				int bytesRead = gzipStream.read(buffer, pos, remaining - pos);

		    if (bytesRead < 0) 
		    {
			break;
		    }

		    pos += bytesRead;
		}

		return buffer;
	    }
	} 
	catch (final Exception ex) 
	{
		// read failures reach the caller unchanged
		throw rethrow(ex);
	} 
	finally 
	{
		if (reader != null) 
	    {
			try 
			{
				// Closing the gzip stream also closes the reader beneath it.
				if (gzipStream != null) 
				{
					gzipStream.close();
				} 
				else 
				{
					reader.close();
				}
		    } 
			catch (final Exception ex) 
		    {
		    }
		}
	}

	return null;
    }

    /**
     * With x 2588, y 360 and compressed set, the result is elevation_2588_360.npg.
     */
    private String buildFileName(int x, int y, boolean compressed) 
    {
	StringBuffer sb = new StringBuffer();
	sb.append("elevation_");
	sb.append(x);
	sb.append("_");
	sb.append(y);

	if (compressed) 
	{
	    sb.append(".npg");
	}

		return sb.toString();
    }

    /**
     * Example: tile 2588, 360 gives prefix/25_3/129_18/elevation_2588_360.npg. Without
     * lookupRegion, the regionPath left by an earlier call decides the prefix.
     */
    private String buildTilePath(String basePath, int x, int y, boolean withExtension, boolean lookupRegion) 
    {
	StringBuffer bufferBuilder = new StringBuffer();

	if (lookupRegion)
	{
	    String regionPath1 = findPackedRegion(basePath, x, y);
	    this.regionPath = regionPath1;

	    if (regionPath1 != null) 
	    {
		bufferBuilder.append(regionPath1);
		bufferBuilder.append("/");
	    }
	}

	if (regionPath == null) 
	{
	    bufferBuilder.append(basePath);

	    if (!basePath.endsWith("/")) 
	    {
		bufferBuilder.append("/");
	    }
	}
	
	bufferBuilder.append((x / 100) + "_" + (y / 100) + "/");
	bufferBuilder.append((x / 20) + "_" + (y / 20) + "/");
	bufferBuilder.append(buildFileName(x, y, withExtension));

	return bufferBuilder.toString();
    }

    /**
     * Starts from sentinels of plus and minus a million, so an empty array returns them unchanged.
     */
    private int[] getMinMax(int[] values) 
    {
	int min = 1000000;
	int max = -1000000;

	for (int i = 0; i < values.length; i++) 
	{
	    int value = values[i];

	    if (value < min)
	    {
		min = value;
	    }

	    if (value > max)
	    {
		max = value;
	    }
	}

	return new int[] {
	    min, max
	};
    }

    /**
     * Takes global sample indices modulo 500 and rounds them, giving a column and row from 0 to
     * 500 that fit the 501-wide rows. Example: x 1294200.6, y 640.2 gives column 201, row 140, and
     * byte offset (140*501+201)*2 = 140682.
     */
    private int readElevationAt(byte[] data, double x, double y, int width) 
    {
	int offset = ((int)(y % 500.0 + 0.5) * width + (int)(x % 500.0 + 0.5)) * 2;

	int value = -1;
	int tries;

	// moves on to the next samples while the value is outside 0..10000
	for (tries = 0; (value < 0 || value > 10000) && tries <= 3; tries++)
	{
	    // The high byte keeps its sign and the low byte is masked, which gives a signed value from
	    // -32768 to 32767.
	    value = data[offset + 1] << 8 | data[offset] & 0xFF;
	    offset += 2;
	}

	// The starting -1 forces at least one read; after four samples the last value is returned even
	// if it is still out of range.
	return value;
    }

    /**
     * Returns the first pack file whose first four numbers a, b, c, d satisfy a <= x <= c and b <=
     * y <= d.
     */
    private String findPackedRegion(String basePath, int x, int y) 
    {
	int[] values = new int[4];

	for (String file : this.packFiles) 
	{
	    StringTokenizer st = new StringTokenizer(file, "_.");
	    int count = 0;

	    while (st.hasMoreTokens()) 
	    {
		String token = st.nextToken();

		try 
		{
		    // Non-numeric tokens are skipped. A fifth number overflows values and is dropped by
		    // the same catch, so count stops at four.
		    values[count] = Integer.parseInt(token.trim());
		    count++;
		} 
		catch (final Exception ex) 
		{
		}
	    }

	    if (count == 4 && x >= values[0] && x <= values[2] && y >= values[1] && y <= values[3]) 
	    {
			return file;
	    }
	}

	return null;
    }

    /**
     * Leaves mode 2 as it is; otherwise the flag picks 16 or 0.
     */
    public void setMode(boolean errorTolerant) 
    {
	if (2 == mode) 
	{
	    mode = 2;
	} 
	else if (errorTolerant) 
	{
	    mode = 16;
	} 
	else 
	{
	    mode = 0;
	}
    }

    public int getElevation(Coordinate coord) 
    {
	return getElevationWithMode(coord, isErrorTolerant());
    }

    public String getTilePath(int x, int y) 
    {
	// Returns the path at once and leaves the load to the background queue.
	String tilePath = buildTilePath(dataPath, x, y, true, true);
	enqueue(new ElevationTile(x, y, tilePath));
	return tilePath;
    }

    public void cancelLoading(boolean interrupt) 
    {
	cancel(interrupt);
    }

    /**
     * Returns the interpolated height and the spread of the four surrounding samples, or null when
     * no tile stream opens.
     */
    public int[] getElevationAndDelta(Coordinate coord) 
    {
	double adjustedLon = normalizeLongitude(coord.getLongitude());
	double adjustedLat = flipLatitude(coord.getLatitude());

	// One tile step is 500 sample steps, so longitude -0.5 becomes 359.5, tile 2588 and global
	// sample 1294200.
	int tileX = (int)(adjustedLon / 0.1388888888888889);
	int tileY = (int)(adjustedLat / 0.1388888888888889);

	double localX = adjustedLon / 0.0002777777777777778;
	double localY = adjustedLat / 0.0002777777777777778;

	basePath = basePath + "WorldElevationModel30";

	// Reloads only when the tile changes, into a newly allocated buffer.
	if (elevationData == null || cachedX != tileX || cachedY != tileY) 
	{
	    String tilePath = buildTilePath(dataPath, tileX, tileY, true, true);
	    elevationData = loadTileBytes(tilePath, new byte[502002]);

	    cachedX = tileX;
	    cachedY = tileY;
	}

	if (elevationData != null) 
	{
	    int baseX = (int)localX;
	    int baseY = (int)localY;

	    double fractionalX = localX - baseX;
	    double fractionalY = localY - baseY;

	    double inverseX = 1.0 - fractionalX;
	    double inverseY = 1.0 - fractionalY;

	    int value00 = readElevationAt(elevationData, baseX, baseY, 501);
	    int value10 = value00;
	    int value01 = value00;
	    int value11 = value00;

	    boolean insideTile = tileX == (baseX + 1) / 500 || tileY == (baseY + 1) / 500;

	    // Neighbours are read only away from a tile's last column and row. Otherwise all four
	    // corners equal value00, so the result is value00 with a spread of 0.
	    if ((baseX + 1) % 500 != 0 && (baseY + 1) % 500 != 0 && insideTile) 
	    {
		value10 = readElevationAt(elevationData, baseX + 1, baseY, 501);
		value01 = readElevationAt(elevationData, baseX, baseY + 1, 501);
		value11 = readElevationAt(elevationData, baseX + 1, baseY + 1, 501);
	    }

	    // Example: fractions 0.25 and 0.5 with corners 100, 200, 300 and 400 give 62.5 + 162.5 =
	    // 225 and a spread of 300.
	    double interpolated = 
		inverseY * (value00 * inverseX + value10 * fractionalX) + 
		fractionalY * (value01 * inverseX + value11 * fractionalX);

	    int[] minMax = getMinMax(new int[] { value00, value10, value01, value11 });

	    return new int[] { (int)interpolated, minMax[1] - minMax[0] };
	}

	return null;
    }

    public String getTileUrl(int x, int y) 
    {
	return buildTilePath(dataPath, x, y, true, true);
    }

    public void notifyTileLoaded(ElevationTile tile) 
    {
	if (listeners == null) 
	{
	    return;
	}

	for (ElevationListener listener : listeners) 
	{
	    listener.onTileLoaded(tile);
	}
    }

    public boolean isErrorTolerant() 
    {
	return (mode & 16) != 0;
    }

    public void removeListener(ElevationListener listener) 
    {
	if (listeners != null) 
	{
	    listeners.removeObject(listener);
	}
    }

    /**
     * Returns the nearest sample. Mode is switched to the requested tolerance only for the load,
     * and the finally block restores it even if the load throws. Returns -1 when there are no tile
     * bytes.
     */
    public int getElevationWithMode(Coordinate coord, boolean errorTolerant) 
    {
	double adjustedLon = normalizeLongitude(coord.getLongitude());
	double adjustedLat = flipLatitude(coord.getLatitude());

	int tileX = (int)(adjustedLon / 0.1388888888888889);
	int tileY = (int)(adjustedLat / 0.1388888888888889);

	double localX = adjustedLon / 0.0002777777777777778;
	double localY = adjustedLat / 0.0002777777777777778;

	boolean currentMode = isErrorTolerant();

	if (currentMode != errorTolerant) 
	{
	    setMode(errorTolerant);
	}

	try 
	{
	    if (elevationData == null || cachedX != tileX || cachedY != tileY) 
	    {
		String tilePath = buildTilePath(dataPath, tileX, tileY, true, true);
		elevationData = loadTileBytes(tilePath, new byte[502002]);

		cachedX = tileX;
		cachedY = tileY;
	    }
	} 
	finally 
	{
	    if (currentMode != errorTolerant) 
	    {
		setMode(currentMode);
	    }
	}

	return elevationData == null ? 
	    -1 : readElevationAt(elevationData, localX, localY, 501);
    }

    public int[] getGridIndex(Coordinate coord) 
    {
	return new int[] { 
	    (int)(normalizeLongitude(coord.getLongitude()) / 0.1388888888888889), 
		(int)(flipLatitude(coord.getLatitude()) / 0.1388888888888889)
	};
    }

    /**
     * Overwrites a point's altitude with the terrain height when the point has none (0 or below)
     * or the spread is under 40. Lists of fewer than two points are left alone. A tile that can't
     * be opened yields null, and the exception that follows ends the loop.
     */
    public void adjustElevations(ObjectList<Coordinate> path) 
    {
	try 
	{
	    if (path != null && path.size() > 1) 
	    {
		for (Coordinate point : path) 
		{
		    float elevation = point.getAltitude();

		    int[] result = getElevationAndDelta(point);
		    int height = result[0];
		    int delta = result[1];

		    if (elevation <= 0.0F || delta < 40) 
		    {
				point.setAltitude(height);
		    }
		}
	    }
	} 
	catch (final Exception ex) 
	{
	    ex.printStackTrace();
	}
    }

    public byte[] readTileData(String filename) 
    {
	return loadTileBytes(filename, null);
    }

    /**
     * Loads the tile and discards the bytes; elevationData and the cached indices stay as they
     * were.
     */
    public void preloadTile(int x, int y) 
    {
	String tilePath = buildTilePath(dataPath, x, y, true, true);
	loadTileBytes(tilePath, null);
    }

    /**
     * Creates the list on first use and skips a listener that is already present.
     */
    public void addListener(ElevationListener listener) 
    {
	if (listeners == null) 
	{
	    listeners = new ObjectList<ElevationListener>();
	}

	if (!listeners.contains(listener)) 
	{
	    listeners.append(listener);
	}
    }

    /**
     * Inverse of getGridIndex, giving the tile's north-west corner; for example, x 2588 gives
     * longitude about -0.56.
     */
    public Coordinate getPosition(int x, int y) 
    {
	double latitude = toLatitude(y * 0.1388888888888889);
	double longitude = toLongitude(x * 0.1388888888888889);

	return new Coordinate(latitude, longitude,  (float)0);
    }

    /**
     * Must run before any lookup, because dataPath is null until then. Pack files are listed only
     * when a second directory is given, and a listing failure is printed, not thrown.
     */
    public void init(String basePath, String basePath2) 
    {
	this.basePath = basePath;
	this.dataPath = FileJob.joinPath(basePath, "WorldElevationModel30");

	if (basePath2 != null) 
	{
	    try 
	    {
		FileJob.collectFilesExcluding(basePath2, this.packFiles, ".pk", ".tmp");
	    } 
	    catch (final Exception ex) 
	    {
		ex.printStackTrace();
	    }
	}
    }

    public String toString() 
    {
	return this.getClass().getName();
    }

    public int[] getGridCell(Coordinate coordinate) 
    {
	return new int[] { 
	    (int)(normalizeLongitude(coordinate.getLongitude()) / 0.1388888888888889), 
		(int)(flipLatitude(coordinate.getLatitude()) / 0.1388888888888889) 
	};
    }

    /**
     * Throws any Throwable unchecked, because the cast to the type parameter is erased. The
     * RuntimeException return type lets callers write throw rethrow(ex).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
    {
	throw (T) thrown;
    }
}
