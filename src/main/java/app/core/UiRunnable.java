/*
 * Running this does not run the task; it queues the task on the display thread with callSerially,
 * where it runs later.
 */
package app.core;

public class UiRunnable implements Runnable
{
    private Runnable task;
	public UiRunnable(Runnable task)
	{
        this.task = task;
	}
    public void run()
    {
        javax.microedition.lcdui.DisplayManager.getDisplay(null).callSerially(task);
    }
}
