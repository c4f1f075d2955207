package app.core;

public interface OrientationReceiver
{
	/**
	 * Receives the screen-aligned x, y and z axes and the compass azimuth in degrees.
	 */
	public void onOrientation(float x, float y, float z, float azimuth);
}
