package app.message;

import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.core.ValueChecks;

import javax.microedition.lcdui.DisplayManager;

/** Message sink that calls into a target sink on the requested task executor. */
public class UiThreadSink implements MessageSink
{

    private MessageSink target;
    private ExecutorId threadMode;

    public UiThreadSink(MessageSink target, ExecutorId threadMode)
    {
        // The target is checked at construction because accept calls it later on another thread,
        // where a null would fail far from its cause.
        ValueChecks.requireNonNull(target, "target must not be null!");
        this.target = target;
        this.threadMode = threadMode;
    }

    /** Runs the supplied task on the configured executor target. */
    private void dispatch(Runnable task)
    {
        // DisplayManager.getDisplay(null) is used for UI-thread delivery; every other mode goes to
        // TaskExecutor.
        if (threadMode == ExecutorId.UI_THREAD)
        {
            DisplayManager.getDisplay(null).callSerially(task);
        }
        else
        {
            TaskExecutor.runOn(task, threadMode);
        }
    }

    @Override
    public void accept(final Message2 message)
    {
        dispatch(new Runnable()
        {
            public void run()
            {
                target.accept(message);
            }
        });
    }
}
