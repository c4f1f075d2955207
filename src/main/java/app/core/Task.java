/*
 * Runs as a three-step state machine in which each run() call advances step by one. Step 1 calls
 * onStart; step 2 calls onInit and stores any Throwable in error; step 3 calls onComplete and then
 * resets. After an init failure, or whenever the task is not sequential, step 2 posts the task to
 * the display thread at once, so completion runs there. schedule dispatches the next run from the
 * current step: after step 1 it goes to TaskExecutor in mode; after step 2 it goes to the display
 * thread.
 */
package app.core;

public abstract class Task implements StepHandler
{
	public Throwable error;
	protected int step;
	private boolean sequential;
	protected ExecutorId mode = ExecutorId.DEFAULT;

	public Task()
	{
	}

	public Task(boolean postInit)
	{
		sequential = postInit;
	}

	@Override
	public boolean handle(final ExecutorId executionMode)
	{
		// The mode is kept so that a later schedule() after step 1 continues on the same executor.
		mode = executionMode;
		run();
		return true;
	}

	public void onStart()
	{		
	}

	public void onInit() throws Exception
	{		
	}

	public void schedule()
	{
		switch (step)
		{
			case 1:
				TaskExecutor.runOn(this, mode);
				break;
			case 2:
				javax.microedition.lcdui.DisplayManager.getDisplay(null).callSerially(this);
				break;
		}
	}

	public void reset()
	{
		this.step = 0;
		error = null;
	}

	protected void post(Runnable task)
	{
		javax.microedition.lcdui.DisplayManager.getDisplay(null).callSerially(task);
	}
	
	public void onComplete()
	{
	}

	@Override
	public final void run()
	{
		step++;
		switch (step)
		{
			case 1:
				onStart();
				break;
			case 2:
				try
				{
				   onInit();
				}
				catch (Throwable e)
				{
					AppLog.logErrorTrace("Init Error!", e);
					error = e;
				}
				// A sequential task that inited without error is not posted; its completion waits
				// until something calls schedule() or run().
				if (!sequential || error != null)
				   post(this);
				break;
			case 3:
				try
				{
					onComplete();
					// Reset puts step back to 0 so the same task can be run again; when onComplete
					// throws, reset is skipped and step stays at 3.
					reset();
				}
				catch (Exception e)
				{
					AppLog.logError("Aktion fehlgeschlagen!", e);
				}
			}
	}
}
