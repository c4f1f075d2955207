package app.geo;

/**
 * An object which is set to a timeout (in seconds); calling fireIfExpired() calls the onTimeout() method as soon
 * as the specified time span has elapsed since start().
 * 
 * Usage:
 * Timeout timeout = new Timeout(value);
 * timeout.start();
 * ...
 * while (true) {
 *   timeout.fireIfExpired();
 *   sleep(1);
 * }
 */
public abstract class Timeout {
	public static int	timeScale = 1;
	
	// Time at which the timer was started
	private	long startTime;
	private	int  timeoutMillis;
	private	String name;
		
	public Timeout(int seconds){
		setTimeoutSeconds(seconds);
	}
	
	/** Restarts the timer and calls onTimeout() if the timeout has elapsed since the last start(). */
	public boolean fireIfExpired() {
		// startTime 0 means stopped, so a stopped timer never fires.
		if (startTime != 0 && System.currentTimeMillis() - startTime >= timeoutMillis) {
			// Restarts before calling the callback, so the next period is counted from this check
			// and a callback that calls stop() is kept.
			start();
			onTimeout();
			return true;
		}
		return false;
	}
	
	public boolean isRunning() {
		return startTime != 0;
	}
	
	/** Sets the timeout, divided by timeScale; a running timer is not restarted. */
	public void setTimeoutSeconds(int seconds) {
		if (timeScale == 1)
			timeoutMillis = seconds * 1000;
		else
			timeoutMillis = (seconds * 1000) / timeScale;
	}
	
	/** Name returned by toString(). */
	public void setName(String name) {
		this.name = name;
	}
	
	public void start() {
		startTime = System.currentTimeMillis();
	}
	
	public void stop() {
		startTime = 0;
	}
	
	protected abstract void onTimeout();

	@Override
	public String toString() {
		if (name == null) {
			return super.toString();
		} else {
			return name;
		}
	}

}
