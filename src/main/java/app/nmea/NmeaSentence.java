package app.nmea;

import app.core.TextUtils2;
import app.geo2.Coordinate;
import app.geo2.TextHolder;
import app.track3.TrackSettings;
import shared.onyx.lang.StringTable;

/**
 * Base state for a parsed NMEA fix: location, quality, satellites, HDOP, speed and course, where
 * -1 marks a value not yet known. Subclasses fill it in parseField using the static parsing
 * helpers here. merge carries known values from one sentence to the next, and the TrackSettings
 * getters expose them, with getStatus grading the fix from HDOP and satellite count.
 */
public abstract class NmeaSentence
extends Object
implements TrackSettings {
	/**
	 * Altitude -1 is the unknown marker that merge checks.
	 */
	protected Coordinate location = new Coordinate(0.0, 0.0, -1.0f);
	protected int quality = -1;
	/**
	 * Number of tracked satellites.
	 */
	protected int satellites = -1;
	/**
	 * Can be multiplied with 100 to get accuracy (dilution of precision).
	 */
	protected float hdop = -1;
	protected float speed = -1;
	protected float course = -1;
	protected boolean valid = false;
	protected boolean active = false;

	/**
	 * Gives the digit's value for '0' to '9', so '7' gives 7.
	 */
	public static final int digitValue(char c)
	{
		return (int)(c) - (int)('0');
	}

	/**
	 * Hours, minutes, and seconds as numbers, in that order.
	 */
	public static final int[]parseTime(String string)
	{
		// Requires the hhmmss prefix; for "123519.00" the result is {12, 35, 19}.
		if(string.length() < 6)
			throw new IllegalArgumentException(
				TextUtils2.fillTemplate(StringTable.err0083InvalidTime, new String[]{ string } ));

		return new int[]
		{
			digitValue(string.charAt(0)) * 10 +
				digitValue(string.charAt(1)),
			digitValue(string.charAt(2)) * 10 +
				digitValue(string.charAt(3)),
			digitValue(string.charAt(4)) * 10 +
				digitValue(string.charAt(5))
		};
	}

	abstract public TrackSettings copy();
	
	public int getQuality()
	{
		return quality;
	}

	/**
	 * Splits ddmm.mmm or dddmm.mmm at degreeLength: "4807.038" with 2 gives 48 + 7.038/60 =
	 * 48.1173 degrees.
	 */
	public static final float parseCoordinate(String string, int degreeLength)
	{
		final String degreePart = string.substring(0, degreeLength);
		final String minutePart = string.substring(degreeLength);

		return Integer.parseInt(degreePart) + Float.parseFloat(minutePart)
			/ (60);
	}

	public static final float applyHemisphere(float degrees, char sign)
	{
		switch(sign)
		{
		case 'N':
		case 'E':
			return degrees;

		case 'S':
		case 'W':
			return -degrees;

		default:
			throw new IllegalArgumentException(
				TextUtils2.fillTemplate(StringTable.err0084InvalidDirection, new String[]{ sign + "" }));
		}
	}

	public abstract boolean parseField(int index, String content);

	/**
	 * Takes each value from other only when other knows it (above -1, or a valid location), so
	 * unknown fields never overwrite known ones. The active and valid flags are left alone.
	 */
	public void merge(NmeaSentence other)
	{
		if(other.location.isValid())
		{
			this.location.setLatitude(other.location.getLatitude());
			this.location.setLongitude(other.location.getLongitude());
		}
		if(other.location.getAltitude() != -1)
			this.location.setAltitude(other.getLocation().getAltitude());
		this.quality = (other.quality > -1 ? other.quality : this.quality);
		this.satellites = (other.satellites > -1 ? other.satellites : this.satellites);
		this.hdop = (other.hdop > -1 ? other.hdop : this.hdop);
		this.speed = (other.speed > -1 ? other.speed : this.speed);
		this.course = (other.course > -1 ? other.course : this.course);
	}

	@Override
	public TextHolder getSource() {
		return null;
	}

	@Override
	public float getAccuracy() {
		// An unknown HDOP of -1 yields -100.
		return hdop * 100.0f;
	}

	@Override
	public float getBearing() {
		return course;
	}

	@Override
	public float getSpeed() {
		return speed;
	}

	@Override
	public int getSatelliteCount() {
		return 0;
	}

	@Override
	public Integer getPressureAltitude() {
		return null;
	}

	@Override
	public final Coordinate getLocation() {
		return this.location;
	}

	@Override
	public boolean isFixed() {
		// A location within 0.1 degree of 0,0 on both axes, including the initial location, counts
		// as no fix.
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		return (latitude > 0.1 || longitude > 0.1 || latitude < - 0.1 || longitude < - 0.1);
	}

	@Override
	public int getFixType() {
		return this.satellites;
	}

	@Override
	public int getStatus() {
		// An unknown HDOP (-1 or 0) leaves the grade to the satellite count alone. HDOP 2.5 with 3
		// satellites yields 3, and an unknown HDOP with 4 satellites yields 2.
		boolean hdopValid = hdop > 0;
		// Higher values mean a better fix, judged by HDOP or by satellite count.
		if ((hdopValid && hdop < 2.0f) || satellites > 5) {
			return 4;
		}
		if ((hdopValid && hdop < 3.0f) || satellites > 4) {
			return 3;
		}
		if ((hdopValid && hdop < 6.0f) || satellites > 3) {
			return 2;
		}
		if ((hdopValid && hdop < 20.0f) || satellites > 2) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean isAutoCentered() {
		return valid;
	}

	@Override
	public boolean isPaused() {
		return active;
	}

	public abstract void setActive(boolean flag);

	public String getTypeName() {
		return "NOT";
	}

	/**
	 * Clears only the flags; the position and quality values stay for the next merge.
	 */
	public void reset() {
		valid = false;
		active = false;
	}

	@Override
	public String toString() {
		String result = getTypeName()
		+ " loc(" + getLocation() + ")"
		+ " Qy(" + getQuality() + ")"
		+ " Pr(" + getAccuracy() + ")"
		+ " Sat(" + getFixType() + ")"
	;
		return result;
	}

	public void setCourse(float course) {
		this.course = course;
	}

	public final void setLocation(Coordinate location) {
		this.location = location;
	}

	/**
	 * Takes accuracy units: 250 stores 2.5, and getAccuracy gives back 250.
	 */
	public void setHdop(float value) {
		// This is the inverse of getAccuracy's multiplication by 100.
		this.hdop = value / 100;
	}

	public void setSpeed(float value) {
		this.speed = value;
	}
}
