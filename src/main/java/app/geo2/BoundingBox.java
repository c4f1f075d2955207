package app.geo2;

import app.core.MathUtil;
import app.core.TextUtils2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Compact 4 coordinate bounding box.
 */
public class BoundingBox {

	/** Empty box with no value. */
	public final static BoundingBox EMPTY = null;

	/**
	 * X is longitude and Y is latitude in degrees, as the getters state.
	 */
	private double minX;

	private double minY;

	private double maxX;

	private double maxY;

	public BoundingBox(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	/**
	 * Construct from an encoded string.
	 * 
	 * @param encoded
	 *            Comma separated, floating point thousands (e.g.
	 *            "45000,12000,5000,3000").
	 */
	public BoundingBox(String encoded) {
		// Throws for fewer than four fields, or for fields that are not numbers.
		parse(encoded);
	}

	/**
	 * Reading constructor.
	 */
	public BoundingBox(DataInputStream input, boolean absoluteNumbers) throws IOException {
		// Fields are read in the same order that write() uses: minX, minY, maxX, maxY.
		this.minX = readValue(input, absoluteNumbers);
		this.minY = readValue(input, absoluteNumbers);
		this.maxX = readValue(input, absoluteNumbers);
		this.maxY = readValue(input, absoluteNumbers);
	}

	/**
	 * Create a bounding box around a center coordinate.
	 * 
	 * @param halfSpanAbsoluteDegrees
	 *            &gt; 0 A box spanning around @code point on both sides each
	 *            this many degrees.
	 */
	public BoundingBox(Coordinate point, double halfSpanAbsoluteDegrees) {
		// With half span 0.5 around longitude 10, X runs from 9.5 to 10.5.
		this.minX = point.getLongitude() - halfSpanAbsoluteDegrees;
		this.maxX = point.getLongitude() + halfSpanAbsoluteDegrees;
		this.minY = point.getLatitude() - halfSpanAbsoluteDegrees;
		this.maxY = point.getLatitude() + halfSpanAbsoluteDegrees;
	}

	/**
	 * Expand this area to include a point.
	 */
	public void expandToInclude(double x, double y) {
		if (y > maxY) {
			maxY = y;
		}
		if (y < minY) {
			minY = y;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (x < minX) {
			minX = x;
		}
	}

	/**
	 * Create an inverted box where first expansion replaces state values.
	 */
	public static BoundingBox createInverted() {
		// Min starts at the largest value and max at the smallest, so the first expandToInclude
		// sets all four fields to that point.
		return new BoundingBox(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	private static double fromThousandths(int thousandths) {
		return thousandths / 1000.0;
	}

	/**
	 * @param compressed
	 *            Indicates if the value is stored as encoded double bits in a
	 *            long instead of a float.
	 * @return The value as float.
	 */
	private float readValue(DataInputStream input, boolean compressed) throws IOException {
		if (compressed) {
			long hashLong = input.readLong();
			// The long is passed through MathUtil.reverseBytes before its bits are read as a double.
			long restoredLong = MathUtil.reverseBytes(hashLong);
			double longValue = Double.longBitsToDouble(restoredLong);
			// Narrowed to float in both branches, so precision is limited to float even when it is
			// stored as a long.
			return (float) longValue;
		} else {
			return input.readFloat();
		}
	}

	private static int toThousandths(double degrees) {
		// Adding 0.5 rounds half up for positive values only; (int) cuts toward zero, so -1.2345
		// gives -1234.
		return (int) ((degrees * 1000) + 0.5);
	}

	/**
	 * Bounding box from latitude and longitude ranges.
	 * 
	 * @param minLatitude
	 *            Southwest
	 * @param maxLatitude
	 *            Northeast
	 * @param minLongitude
	 *            Southwest
	 * @param maxLongitude
	 *            Northeast
	 */
	public static BoundingBox fromCorners(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		return new BoundingBox(minLongitude, minLatitude, maxLongitude, maxLatitude);
	}

	/**
	 * Get a coordinate's box containment state.
	 */
	public boolean containsCoords(double longitude, double latitude) {
		// When minY > maxY, the box holds latitudes between maxY and minY; longitude is never
		// treated as wrapped.
		return this.minY > this.maxY
				? (this.minX <= longitude) && (longitude <= this.maxX) && (this.maxY <= latitude) && (latitude <= this.minY)
				: (this.minX <= longitude) && (longitude <= this.maxX) && (this.minY <= latitude) && (latitude <= this.maxY);
	}

	/**
	 * Get a coordinate's box containment state.
	 */
	public boolean containsPoint(Coordinate point) {
		return point != null ? containsCoords(point.getLongitude(), point.getLatitude()) : false;
	}

	/**
	 * Compare with another box within a tolerance.
	 * 
	 * @param delta
	 *            A tolerance. Each field may differe this much (additive).
	 */
	public boolean equalsWithin(BoundingBox second, float delta) {
		return second != null

				&& MathUtil.withinTolerance(this.minX, second.minX, delta)
				&& MathUtil.withinTolerance(this.minY, second.minY, delta)
				&& MathUtil.withinTolerance(this.maxX, second.maxX, delta)
				&& MathUtil.withinTolerance(this.maxY, second.maxY, delta);
	}

	/**
	 * The box corner at minimum latitude and maximum longitude.
	 */
	public Coordinate getMinCorner() {
		// Latitude comes first in Coordinate, matching getTopLeft and getCenter.
		return new Coordinate(this.minY, this.maxX, 0.0f);
	}

	/**
	 * @return Latitude and longitude midpoint in degrees.
	 */
	public Coordinate getCenter() {
		return new Coordinate((this.minY + this.maxY) / 2, (this.minX + this.maxX) / 2, 0.0f);
	}

	/**
	 * Latitude in degrees.
	 */
	public double getMaxY() {
		return this.maxY;
	}

	/**
	 * Latitude in degrees.
	 */
	public double getMinY() {
		return this.minY;
	}

	/**
	 * Longitude in degrees.
	 */
	public double getMaxX() {
		return this.maxX;
	}

	/**
	 * Longitude in degrees.
	 */
	public double getMinX() {
		return this.minX;
	}

	/**
	 * Horizontal x vertical kilometers.
	 */
	public String formatSize() {
		Coordinate bl = new Coordinate(this.minY, this.minX, 0);
		Coordinate tl = new Coordinate(this.maxY, this.minX, 0);
		Coordinate rt = new Coordinate(this.maxY, this.maxX, 0);
		// The width is measured along the top edge and the height along the west edge, both in
		// whole km.
		int ew = (int) tl.distanceTo(rt) / 1000;
		int ns = (int) bl.distanceTo(tl) / 1000;
		return ew + "x" + ns + "km";
	}

	/**
	 * The box corner at maximum latitude and minimum longitude.
	 */
	public Coordinate getTopLeft() {
		return new Coordinate(this.maxY, this.minX, 0.0f);
	}

	/**
	 * Translate all coordinates of the arrangement.
	 * 
	 * @param latitudeDegrees
	 *            y
	 * @param longitudeDegrees
	 *            x
	 */
	public void translate(double latitudeDegrees, double longitudeDegrees) {
		this.minY += latitudeDegrees;
		this.maxY += latitudeDegrees;
		this.minX += longitudeDegrees;
		this.maxX += longitudeDegrees;
	}

	/**
	 * Returns a copy with minimum and maximum swapped where the maximum is below
	 * the minimum.
	 */
	public BoundingBox normalized() {
		BoundingBox result = new BoundingBox(this.minX, this.minY, this.maxX, this.maxY);
		// The result is built from this box's values, so the swap reads the originals.
		if (result.maxX < this.minX) {
			result.maxX = this.minX;
			result.minX = this.maxX;
		}
		if (result.maxY < this.minY) {
			result.maxY = this.minY;
			result.minY = this.maxY;
		}
		return result;
	}

	/**
	 * Configure a bounds object from an encoded string.
	 * 
	 * @param encoded
	 *            Four comma separated values in the order min-x, min-y, max-x,
	 *            max-y, either as integer thousandths or as decimal numbers.
	 */
	public void parse(String encoded) {
		// The split is capped at four fields.
		String[] flds = TextUtils2.split(encoded, ',', 4);
		if (flds.length < 4) {
			throw new RuntimeException("BoundingBox: Invalid String \"" + encoded + "\"!");
		}
		// Only the first field decides the format: no '.' means integer thousandths, for example
		// "45000" gives 45.0.
		if (flds[0].indexOf('.') == -1) {
			this.minX = fromThousandths(Integer.valueOf(flds[0]).intValue());
			this.minY = fromThousandths(Integer.valueOf(flds[1]).intValue());
			this.maxX = fromThousandths(Integer.valueOf(flds[2]).intValue());
			this.maxY = fromThousandths(Integer.valueOf(flds[3]).intValue());
		} else {
			this.minX = Double.valueOf(flds[0]).doubleValue();
			this.minY = Double.valueOf(flds[1]).doubleValue();
			this.maxX = Double.valueOf(flds[2]).doubleValue();
			this.maxY = Double.valueOf(flds[3]).doubleValue();
		}
	}

	/**
	 * Encode the state as a string.
	 * 
	 * @return Comma separated, floating point thousands (e.g.
	 *         "45000,12000,5000,3000").
	 */
	public String toEncodedString() {
		// Always writes the thousandths form, which parse reads back through its no-dot branch.
		return new StringBuffer().append(toThousandths(this.minX)).append(',').append(toThousandths(this.minY))
				.append(',').append(toThousandths(this.maxX)).append(',').append(toThousandths(this.maxY)).toString();
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	@Override
	public String toString() {
		return this.minX + ", " + this.minY + ", " + this.maxX + ", " + this.maxY;
	}

	/**
	 * Save state to a stream
	 */
	public void write(DataOutputStream stream) throws IOException {
		// Always written as floats, which matches reading with absoluteNumbers false.
		stream.writeFloat((float) minX);
		stream.writeFloat((float) minY);
		stream.writeFloat((float) maxX);
		stream.writeFloat((float) maxY);
	}
}
