/*
 * Base class that routes runnables to executors looked up by ExecutorId through an
 * ExecutorProvider. It adds a UI-thread shortcut and a variant that first clears a TaskExecutor's
 * queue.
 */
package app.base;

import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.core.ValueChecks;

public abstract class ExecutorDispatcher {
	
	private ExecutorProvider executorProvider;
	
	public ExecutorDispatcher(ExecutorProvider executorProvider) {
		// A null provider fails here rather than on the first dispatch.
		ValueChecks.requireNonNull(executorProvider, "executorProvider must not be null!");
		this.executorProvider = executorProvider;
	}
	
	protected void executeOnUiThread(Runnable runnable) {
		executeOn(ExecutorId.UI_THREAD, runnable);
	}
	
	protected void executeFlushed(ExecutorId executorId, Runnable runnable) {
		Executor executor = executorProvider.executorFor(executorId);
		// Only TaskExecutor queues are cleared; other executors just run the runnable.
		if(executor instanceof TaskExecutor){
			((TaskExecutor)executor).clearQueue();
		}
		executor.execute(runnable);
	}
	
	public void executeOn(ExecutorId executorId, Runnable runnable) {	
		executorProvider.executorFor(executorId).execute(runnable);
	}
}
