/*
 * Posts the step's runner through the host in the init context, tagged with the executor id given
 * at construction.
 */
package initstep;

import app.core.ExecutorId;

class QueuedExecutor extends StepExecutor
{
	private ExecutorId executorId;

	public QueuedExecutor(ExecutorId executorId)
	{
		this.executorId = executorId;
	}

	@Override
	public void execute(InitContext initContext, Runnable runner)
	{
		initContext.getContext().postTask(runner, this.executorId);
	}
}
