package initstep;

import app.core.ExecutorId;

/**
 * Posts the step to the host application's task queue with the given executor id.
 */
class QueuedExecutor extends StepExecutor
{
	private ExecutorId priority;

	public QueuedExecutor(ExecutorId executorId)
	{
		this.priority = executorId;
	}

	@Override
	public void execute(InitContext initContext, Runnable runner)
	{
		initContext.getContext().postTask(runner, this.priority);
	}
}
