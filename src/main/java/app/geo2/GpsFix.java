package app.geo2;

/**
 * Location fix
 */
public interface GpsFix {
	/**
	 * Reports the user bearing [°] as a float 0.0 - 359.9 degrees
	 */
	public float getBearing();

	/**
	 * Reports the user speed [m/s] as a float meters per second
	 */
	public float getSpeed();

	/**
	 * Reports the location fix
	 */
	public Coordinate getLocation();

	/**
	 * Reports the vertical accuracy
	 */
	public float getVerticalAccuracy();

	/**
	 * Reports the precision [m] as a float in meters
	 */
	public float getAccuracy();

	/**
	 * Reports the current satellite count
	 */
	public int getSatelliteCount();

	/**
	 * Reports the time the GPS location was created
	 */
	public long getTime();

	/**
	 * @return Optional status data
	 */
	public TextHolder getSource();

	/**
	 * This reports whether the fix holds a position; the other getters may be meaningless when it
	 * is false.
	 */
	public boolean isFixed();

	/**
	 * Reports the fix type.
	 */
	public int getFixType();

	/**
	 * 
	 * @see Tracker
	 */
	public int getStatus();

	/**
	 * 
	 * @return barometric altitude, or null without one
	 */
	public Integer getPressureAltitude();
}
