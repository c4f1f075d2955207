package app.base;

import app.bootstrap.Duration;
import app.core.ValueChecks;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Object-Instances of this class do rate limit a runnable at the given executor according to the given
 * ThrottleMode. Threadsafe implementation of an throttled executor.
 */
public class ThrottledExecutor implements Executor {
	
	public ThrottledExecutor(ThrottleMode mode, Duration timeout, Executor executor) {
		ValueChecks.requireNonNull(mode, "Throttlemode must not be null!");
		ValueChecks.requireNonNull(timeout, "Timeout must not be null!");
		ValueChecks.requireNonNull(executor, "Executor must not be null!");
		this.throttleMode = mode;
		this.timeout = timeout;
		this.executor = executor;
	}
	
	public ThrottledExecutor(ThrottleMode mode, Duration timeout) {
		this(mode, timeout, new DirectExecutor());
	}
	
	// -------------------------------------------------------------------------
	// Private
	// -------------------------------------------------------------------------

	private boolean isWithinInterval() {
		// A lastRun of zero means nothing has run yet, so the first call is never throttled.
		return lastRun != 0 && System.currentTimeMillis() - lastRun < timeout.toMillis();
	}

	/**
	 * Keeps only the newest runnable; while a timer task is pending, later calls replace the
	 * runnable it will run rather than scheduling again.
	 */
	private void scheduleRun(Runnable runnable, Duration delay) {
		this.pendingTask = runnable;

		if (timerTask == null) {

			// The anonymous TimerTask cannot reach the outer lock through its own this, so it
			// captures the executor here.
			final ThrottledExecutor self = this;

			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					Runnable runnable = null;

					// Taking the runnable and clearing timerTask under the lock lets the next call
					// schedule a fresh timer.
					synchronized (self.lock) {
						runnable = pendingTask;
						timerTask = null;
					}

					// The runnable runs outside the lock so a slow task does not block callers of
					// execute.
					if (runnable != null) {
						executor.execute(runnable);
					}
				}
			};

			// The delay counts from the start of the current interval, so a trailing run fires at its end.
			timer.schedule(task, Math.max(0L, lastRun + delay.toMillis() - System.currentTimeMillis()));
			this.timerTask = task;
		}

	}

	// -------------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------------

	@Override
	public void execute(Runnable r) {

		Runnable runNow = null;

		synchronized (lock) {

			// check if the run is within the last run's interval
			if (!isWithinInterval()) {

				// A new interval starts at this call, whether the runnable runs now or at its end.
				lastRun = System.currentTimeMillis();
				if (throttleMode.isLeading()) {
					runNow = r;
				} else {
					scheduleRun(r, timeout);
				}
			} else {
				// Calls inside the interval are dropped unless the mode is trailing.
				if (throttleMode.isTrailing()) {
					scheduleRun(r, timeout);
				}
			}
		}

		// Leading runs happen outside the lock so the task cannot block other callers.
		if (runNow != null) {
			executor.execute(runNow);
		}
	}
	
	// -------------------------------------------------------------------------
	// Private Attributes
	// -------------------------------------------------------------------------
	
	final private Timer timer = new Timer(true);
	private Object lock = new Object();
	private ThrottleMode throttleMode;
	private Duration timeout;
	private Executor executor;
	private Runnable pendingTask;
	private TimerTask timerTask;
	private long lastRun;
}
