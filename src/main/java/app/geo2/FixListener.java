/*
 * Callback that receives a Tracker's fixes and tells it a reporting interval.
 */
package app.geo2;

public interface FixListener {
	public void onFix(Tracker tracker, GpsFix fix);

	/**
	 * @return Reporting interval
	 */
	public int getInterval();

}
