package app.core;

public interface BoundsReceiver
{
	/**
	 * Receives a rectangle given by two corner points.
	 */
	public void setBounds(float x1, float y1, float x2, float y2);
}
