/*
 * Holds a tile's x, y and z and parses them from the last three path segments, read as z/x/y with
 * the extension dropped from the last one. Equality compares all three values.
 */
package app.server;

import app.core.TextUtils2;
import app.io.FileJob;

public class TileCoord {
	private int tileX;
	private int tileY;
	private int tileZ;

	public TileCoord(int x, int y, int z) {
		this.tileX = x;
		this.tileY = y;
		this.tileZ = z;
	}

	/**
	 * Returns null unless all three segments are digits. For example,
	 * "/vector/14/8800/5370.pbf?k=v" gives x=8800, y=5370, z=14.
	 */
	public static TileCoord parse(String path) {
		path = TextUtils2.stripQuery(path);
		// Parse the coordinates from the path
		String[] parts = TextUtils2.split(path, '/', 999);
		int l = parts.length - 1;
		String zStr = parts[l - 2];
		String xStr = parts[l - 1];
		String yStr = parts[l];
		yStr = FileJob.stripExtension(yStr);

		if (!TextUtils2.isDigits(xStr)) {
			return null;
		}
		if (!TextUtils2.isDigits(yStr)) {
			return null;
		}
		if (!TextUtils2.isDigits(zStr)) {
			return null;
		}

		return new TileCoord(Integer.parseInt(xStr), Integer.parseInt(yStr), Integer.parseInt(zStr));
	}

	public int getTileX() {
		return tileX;
	}

	public int getTileY() {
		return tileY;
	}

	public int getTileZ() {
		return tileZ;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TileCoord tileCoord = (TileCoord) o;

		if (tileX != tileCoord.tileX) {
			return false;
		}
		if (tileY != tileCoord.tileY) {
			return false;
		}
		return tileZ == tileCoord.tileZ;

	}

	@Override
	public int hashCode() {
		return (tileX ^ tileY ^ tileZ);
	}

	@Override
	public String toString() {
		return "x=" + tileX + ", y=" + tileY + ", z=" + tileZ;
	}
}
