/*
 * Runs the step on the calling thread and returns once it finishes.
 */
package initstep;

class DirectExecutor extends StepExecutor
{
	@Override
	public void execute(InitContext initContext, Runnable runner)
	{
		runner.run();
	}
}
