/*
 * Hands each step's runner to TaskExecutor under the executor id given at construction.
 */
package initstep;

import app.core.ExecutorId;
import app.core.TaskExecutor;

class PooledExecutor extends StepExecutor
{
	private ExecutorId executorId;

	public PooledExecutor(ExecutorId executorId)
	{
		this.executorId = executorId;
	}

	@Override
	public void execute(InitContext initContext, Runnable runner)
	{
		TaskExecutor.runOn(runner, this.executorId);
	}
}
