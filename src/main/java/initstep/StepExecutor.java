/*
 * Decides where a step runs, with three shared instances: inline, pooled on the default executor,
 * or queued to the UI thread through the host.
 */
package initstep;

import app.core.ExecutorId;

public abstract class StepExecutor
{
	public static StepExecutor DIRECT = new DirectExecutor();
	public static StepExecutor BACKGROUND = new PooledExecutor(ExecutorId.DEFAULT);
	public static StepExecutor QUEUED = new QueuedExecutor(ExecutorId.UI_THREAD);

	abstract public void execute(InitContext context, Runnable runner);

}
