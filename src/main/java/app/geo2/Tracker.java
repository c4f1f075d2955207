/*
 * A named fix source with a state code that can be reset and stopped.
 */
package app.geo2;

public interface Tracker {
	public String getName();

	public int getState();

	public void reset();

	public void stop();
}
