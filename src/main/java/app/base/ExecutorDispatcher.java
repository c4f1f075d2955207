package app.base;

import java.util.Hashtable;

import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.core.ValueChecks;

/**
 * Base for classes that route work to executors chosen by id through the provider given at
 * construction.
 */
public abstract class ExecutorDispatcher {
	
	private ExecutorProvider executorProvider;

	/** The runnable last given to each executor through executeFlushed. */
	private final Hashtable<Executor, Runnable> flushed = new Hashtable<Executor, Runnable>();
	
	/**
	 * The provider is required, since every dispatch looks an executor up through it.
	 */
	public ExecutorDispatcher(ExecutorProvider executorProvider) {
		ValueChecks.requireNonNull(executorProvider, "executorProvider must not be null!");
		this.executorProvider = executorProvider;
	}
	
	protected void executeDefault(Runnable runnable) {
		executeOn(ExecutorId.UI_THREAD, runnable);
	}
	
	/**
	 * Drops the runnable that this dispatcher last flushed onto the same TaskExecutor if it is still
	 * queued, so only this one of them runs; other executors just run it. What others queued there
	 * (a point tapped into a track, a paint) stays.
	 */
	protected void executeFlushed(ExecutorId executorId, Runnable runnable) {
		Executor executor = executorProvider.executorFor(executorId);
		Runnable earlier = flushed.put(executor, runnable);
		if(executor instanceof TaskExecutor && earlier != null){
			((TaskExecutor)executor).removeQueued(earlier);
		}
		executor.execute(runnable);
	}
	
	public void executeOn(ExecutorId executorId, Runnable runnable) {	
		executorProvider.executorFor(executorId).execute(runnable);
	}
}
