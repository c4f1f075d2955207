/*
 * Runs each runnable synchronously on the caller's thread.
 */
package app.base;

public class DirectExecutor implements Executor {

	@Override
	public void execute(Runnable runnable) {
		runnable.run();
	}
}
