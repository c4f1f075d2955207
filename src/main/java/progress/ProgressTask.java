package progress;

import app.core.AppLog;
import app.core.TaskExecutor;
import app.ui3.AppController;

/**
 * Work done on a worker thread while the current screen shows the task's label as its ticker.
 * Subclasses put the work in onDone; the ticker is removed when it returns or fails.
 */
public abstract class ProgressTask {

	private final ProgressInfo info;

	public ProgressTask(ProgressInfo info) {
		this.info = info;
	}

	/**
	 * Runs after start on the worker thread, with the argument given to start.
	 */
	protected abstract void onDone(ProgressResult result);

	/**
	 * Shows the label and queues the work on the default worker.
	 *
	 * @param argument handed to onDone in the result; may be null
	 */
	public void start(final Object argument) {
		AppController.setTicker(true, info.getLabel());
		TaskExecutor.runDefault(new Runnable() {
			@Override
			public void run() {
				try {
					onDone(new ProgressResult(argument));
				} catch (Exception e) {
					AppLog.logError(info.getLabel(), e);
				} finally {
					AppController.setTicker(false, null);
				}
			}
		});
	}
}
