package app.core;

/**
 * Runs another Runnable and logs whatever it throws instead of passing it on, so a failing action
 * does not break the caller that runs it, for example a list of close actions.
 */
public class GuardedRunnable implements Runnable {
	private final Runnable action;

	public GuardedRunnable(Runnable action) {
		this.action = action;
	}

	@Override
	public void run() {
		try {
			action.run();
		} catch (Throwable t) {
			AppLog.logErrorTrace("Action failed " + action, t);
		}
	}
}
