package initstep;

import app.core.ExecutorId;
import app.core.TaskExecutor;

/**
 * Hands the step to TaskExecutor with the configured executor id.
 */
class UiThreadExecutor extends StepExecutor
{
	private ExecutorId priority;

	public UiThreadExecutor(ExecutorId executorId)
	{
		this.priority = executorId;
	}

	@Override
	public void execute(InitContext initContext, Runnable runner)
	{
		TaskExecutor.runOn(runner, this.priority);
	}
}
