package app.geo2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmask of covered tiles, read from a file.
 * Each bit of the mask stands for one tile, row by row.
 */
public class TileMask {
	// Zoom level the mask was made for
	private final int baseLevel;

	// x coordinate of the left border of true data
	public int originX;

	// y coordinate of the top border of true data
	public int originY;

	// width of true data
	public int columns;

	// height of true data
	public int rows;

	// coverage bits, one per tile
	private byte[] bits;

	private int maxX = 0;

	private int minX = Integer.MAX_VALUE;

	private int maxY = 0;

	private int minY = Integer.MAX_VALUE;

	public TileMask(File file) throws IOException {
		DataInputStream input = new DataInputStream(new FileInputStream(file));
		try {
			baseLevel = input.readInt();
			originX = input.readInt();
			originY = input.readInt();
			columns = input.readInt();
			rows = input.readInt();
			int length = input.readInt();
			// The header is six 4-byte ints, so the mask cannot claim more bytes than the file holds
			// after them; a negative length is also rejected.
			if (length < 0 || length > file.length() - 6L * 4) {
				input.close();
				throw new IOException("Invalid mask length: " + length);
			}
			bits = new byte[length];
			input.readFully(bits);
		} finally {
			input.close();
		}
	}

	/**
	 * Checks if there is data in given tile number
	 * 
	 * @param level
	 *            target zoom level
	 * @param tx
	 *            target tile X number for target zoom parameter
	 * @param ty
	 *            target tile Y number for target zoom parameter
	 * @return true - if there are data
	 *         false - if there are no data in this tile
	 */
	public boolean isCovered(int level, int tx, int ty) {
		// Levels at or below the base are always covered; above it the tile numbers are divided by
		// two to the power of the level difference, e.g. base 10 and level 12 gives a divisor of 4.
		int scale = level > baseLevel ? 1 << (level - baseLevel) : 0;
		if (scale <= 0) {
			return true;
		}
		tx /= scale;
		ty /= scale;
		tx -= originX;
		ty -= originY;
		// Both x and y are checked against the bounds here; off < bits.length keeps the byte index
		// inside the array.
		if (tx < 0 || ty < 0 || tx >= columns || ty >= rows) {
			return false;
		}
		int block = ty * columns + tx;
		int off = block / 8;
		// Bits go least-significant first: tile 9 in a row-major count is bit 1 of byte 1.
		int bit = 1 << (block % 8);
		return off < bits.length && (bits[off] & bit) != 0;
	}

	@Override
	public String toString() {
		// These bounds keep their start values, since no code here updates them.
		return " x_min = " + minX + " x_max = " + maxX + " y_min = " + minY + " y_max = " + maxY;
	}
}
