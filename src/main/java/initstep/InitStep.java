/*
 * Base for startup steps. submit hands a wrapper to the step's executor, and the wrapper runs
 * execute, logging any exception instead of letting it escape. The name identifies once-only steps
 * in the runner's record.
 */
package initstep;

import app.core.AppLog;

public abstract class InitStep
{
	private StepExecutor executor;
	private String name;

	protected InitStep(String name, StepExecutor executor)
	{
		this.name = name;
		this.executor = executor;
	}

	private void runSafely(InitContext initContext)
	{
		try
		{
			this.execute(initContext);
		} catch (Exception e)
		{
			AppLog.logErrorTrace("Step execution failed " + this, e);
		}

	}

	protected abstract void execute(InitContext context) throws Exception;

	public String getName()
	{
		return this.name;
	}

	public abstract boolean isOnce();

	public void submit(final InitContext context)
	{
		this.executor.execute(context, new Runnable()
		{
			@Override
			public void run()
			{
				InitStep.this.runSafely(context);
			}
		});
	}

	@Override
	public String toString()
	{
		return "InitStep@" + this.getName();
	}
}
