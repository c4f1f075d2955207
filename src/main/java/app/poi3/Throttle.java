/*
 * Runs a task at most once per interval unless forced; the first call always runs because
 * lastRunTime starts at 0.
 */
package app.poi3;

public class Throttle {

	private int intervalSeconds;
	private long lastRunTime;

	public Throttle(int seconds) {
		intervalSeconds = seconds;
	}

	public void runThrottled(Runnable r, boolean forceRun) {
		long t = System.currentTimeMillis();
		// Integer division truncates to whole seconds, so with a 5-second interval a call 5.9 s
		// later is skipped and one 6 s later runs.
		if ((t - lastRunTime) / 1000 > intervalSeconds || lastRunTime == 0 || forceRun) {
			r.run();
			lastRunTime = System.currentTimeMillis();
		}
	}

}
