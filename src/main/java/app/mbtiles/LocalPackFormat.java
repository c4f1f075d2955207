/*
 * Opens an MBTiles database through a ConnectionFactory, reads its metadata table and zoom range
 * when constructed, and serves single tiles by zoom, column and row. Instances come from a static
 * ReaderCache that builds each one from a PackLocator's tag and path, so loadTile reuses an open
 * pack; close removes the entry and closes the database, and clearCache closes them all. Requested
 * rows are flipped before querying because stored rows count from the other edge. Metadata also
 * drives the bounds, the layer type and the ConfigTable built by toTileJson.
 */
package app.mbtiles;

import app.core.ConfigTable;
import app.core.Releasable;
import app.core.TextUtils2;
import app.core.Transformer;
import app.db2.ColumnIndex;
import app.db2.ConnectionFactory;
import app.db2.DatabaseConnection;
import app.db2.QueryResult;
import app.geo2.BoundingBox;
import app.geo3.TileProvider;
import app.io.EntryInputStream;
import app.io.FileJob;
import app.io.ReaderCache;
import app.pack.PackLocator;

import java.util.Hashtable;

/**
 * Reads tiles and metadata from an MBTiles database.
 */
public class LocalPackFormat extends TileProvider implements Releasable {


	public enum LayerType {
		Baselayer, Overlay
	}

	/**
	 * The locator's tag must be the ConnectionFactory, which loadTile sets with withTag before the
	 * lookup.
	 */
	private static ReaderCache<LocalPackFormat> CACHE = new ReaderCache<LocalPackFormat>(
			new Transformer<PackLocator, LocalPackFormat>() {
				@Override
				public LocalPackFormat transform(PackLocator from) {
					return new LocalPackFormat(
							(ConnectionFactory) from.getTag(),
							from.getPath());
				}
			});

	/**
	 * Each column index is resolved against a query result before use. tileDataName is resolved
	 * only in queryZoomLevel, and readTile relies on that earlier resolution.
	 */
	private ColumnIndex nameColumn = new ColumnIndex("name");
	private ColumnIndex valueColumn = new ColumnIndex("value");
	private ColumnIndex zoomLevelColumn = new ColumnIndex("zoom_level");
	private ColumnIndex tileColumnName = new ColumnIndex("tile_column");
	private ColumnIndex tileRowName = new ColumnIndex("tile_row");
	private ColumnIndex tileDataName = new ColumnIndex("tile_data");
	private DatabaseConnection database = null;
	private int maxZoom;
	private int minZoom;
	private Hashtable<String, String> metadata;
	private BoundingBox bounds;
	private String filePath;

	/**
	 * Throws a RuntimeException wrapping the cause if opening fails, if metadata cannot be read,
	 * or if the tiles table is empty. The connection is closed first so it stays open only on
	 * success.
	 */
	public LocalPackFormat(ConnectionFactory factory, String path) {
		try {
			database = factory.open(path, false);
			filePath = path;
			readMetadata(database);
			maxZoom = queryZoomLevel(database, true);
			minZoom = queryZoomLevel(database, false);

		} catch (Exception e) {
			if (database != null)
				try {
					database.close();
				} catch (Exception e2) {
				}
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Row numbering is mirrored within the 2^zoom rows: at zoom 3 there are 8 rows, so row 0 maps
	 * to 7 and row 5 maps to 2.
	 */
	private static int flipRow(int zoom, int row) {
		return (int) Math.pow(2, zoom) - row - 1;
	}

	public static boolean isMbTiles(PackLocator loc) {
		return loc.getType() == PackLocator.PackType.MBTILES;
	}

	public static void clearCache() {
		CACHE.closeAll();
	}

	/**
	 * The zoom and column come from the second and third '/'-separated parts of the folder, and
	 * the row comes from the file name without its extension. For example, parts 3 and 5 with
	 * "2.png" give z=3, x=5, y=2. A missing tile sets tmp's source to null and -1 instead of its
	 * data, and a null tmp is replaced by a new stream.
	 */
	public static EntryInputStream loadTile(ConnectionFactory factory, PackLocator loc, boolean allowCached, EntryInputStream tmp) {
		if (tmp == null)
			tmp = new EntryInputStream();

		String folder = loc.getFolder();
		String filePath = loc.getFileName();

		String[] z_x = TextUtils2.split(folder, '/', 3);

		int z = Integer.valueOf(z_x[1]);
		int x = Integer.valueOf(z_x[2]);
		int y = Integer.valueOf(FileJob.stripExtension(filePath));

		LocalPackFormat pack = CACHE.get(loc.withTag(factory));
		byte[] data = pack.readTile(z, x, y);

		if (data != null)
			tmp.setData(data);
		else
			tmp.setSource(null, -1);

		return tmp;
	}

	/**
	 * Read all key, values from metadata table.
	 */
	private void readMetadata(DatabaseConnection database) throws Exception {
		// Later rows with the same name overwrite earlier ones. Hashtable rejects null keys and
		// values, so a row with a null name or value makes put throw, which aborts construction.
		String sql = "select * from metadata";

		QueryResult metaResult = null;

		try {
			metaResult = database.query(sql);

			nameColumn.resolve(database, metaResult);
			valueColumn.resolve(database, metaResult);

			metadata = new Hashtable<String, String>();

			while (metaResult.next()) {
				String name = metaResult.getString(nameColumn.getIndex());
				String value = metaResult.getString(valueColumn.getIndex());

				metadata.put(name, value);
			}
		} finally {
			if (metaResult != null) {
				metaResult.close();
			}
		}
	}

	/**
	 * Takes the first row ordered by zoom_level, descending for the maximum and ascending for the
	 * minimum, and throws when the tiles table is empty.
	 */
	private int queryZoomLevel(DatabaseConnection database, boolean high) throws Exception {
		String sql = "select * from tiles ORDER BY zoom_level "
				+ (high ? "DESC" : "ASC") + " LIMIT 1";

		QueryResult metaResult = null;

		try {
			metaResult = database.query(sql);

			zoomLevelColumn.resolve(database, metaResult);
			tileDataName.resolve(database, metaResult);

			if (metaResult.next()) {
				return metaResult.getInt(zoomLevelColumn.getIndex());
			} else {
				throw new RuntimeException("No data when selecting tiles."
						+ "'" + sql + "'");
			}

		} finally {
			if (metaResult != null) {
				metaResult.close();
			}
		}
	}

	@Override
	public void close() {
		if (database != null) {
			// Removes this pack's entry from the shared cache before closing the connection.
			CACHE.remove(filePath);
			database.close();
		}
	}

	/**
	 * Parses the metadata "bounds" value as four comma-separated numbers in the order BoundingBox
	 * takes them, caches the result, and returns null when the value is absent. A malformed value
	 * throws.
	 */
	public BoundingBox getBounds() {
		if (bounds != null)
			return bounds;

		String b = metadata.get("bounds");
		if (b == null)
			return null;

		String[] a = TextUtils2.split(b, ',', 4);

		bounds = new BoundingBox(
				Double.valueOf(a[0]), Double.valueOf(a[1]),
				Double.valueOf(a[2]), Double.valueOf(a[3]));

		return bounds;
	}

	public String getFormat() {
		return metadata.get("format");
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public String getName() {
		return metadata.get("name");
	}

	/**
	 * minzoom and maxzoom come from the tiles table, not from metadata. Overlay packs also get
	 * alphaBlending "x=128", since 0x80 is 128.
	 */
	public ConfigTable toTileJson() {
		ConfigTable tileJson = new ConfigTable();

		tileJson.put("name", getName());

		tileJson.put("minzoom", getMinZoom());
		tileJson.put("maxzoom", getMaxZoom());
		tileJson.put("url", "/");
		tileJson.put("tilesize", "256");
		tileJson.put("file", filePath);
		tileJson.put("encryptionMode", "6");
		BoundingBox box = getBounds();
		if (box != null)
			tileJson.put("boundingBox", box.toString());

		if (isOverlay()) {
			tileJson.put("alphaBlending", "x=" + 0x80);
		}

		tileJson.put("overlay", isOverlay() ? "true" : "false");

		return tileJson;
	}

	/**
	 * The integers are concatenated into the SQL, and the method returns null when no row matches.
	 * For example, zoom 2 and row 1 query tile_row 2.
	 */
	public byte[] readTile(int zoom_level, int column, int row) {
		String sql = "select * from tiles "
				+ "WHERE zoom_level=" + zoom_level + ""
				+ " AND tile_column=" + column + ""
				+ " AND tile_row=" + flipRow(zoom_level, row);

		QueryResult metaResult = null;

		try {
			metaResult = database.query(sql);

			if (metaResult.next()) {
				return metaResult.getBytes(tileDataName.getIndex());
			} else {
				return null;
			}
		} finally {
			if (metaResult != null) {
				metaResult.close();
			}
		}
	}

	/**
	 * Type provided in the metadata, Baselayer if not found.
	 */
	public LayerType getLayerType() {
		String type = metadata.get("type");

		if (type != null && type.equalsIgnoreCase("overlay")) {
			return LayerType.Overlay;
		} else {
			return LayerType.Baselayer;
		}
	}

	/**
	 * Only png packs can be overlays. A png counts as one if its metadata type is overlay, or if
	 * its name or file path contains "overlay" in any case. Any other format, or a missing format,
	 * gives false.
	 */
	public boolean isOverlay() {
		if ("png".equals(getFormat())) {
			if (getLayerType() == LayerType.Overlay) {
				return true;
			}

			String layerName = getName();
			if (layerName != null && layerName.toLowerCase().contains("overlay")) {
				return true;
			}

			if (filePath != null) {
				if (filePath.toLowerCase().contains("overlay")) {
					return true;
				}
			}
		}

		return false;
	}
}
