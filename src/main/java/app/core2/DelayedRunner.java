package app.core2;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.ui3.AppController;

import java.util.TimerTask;

/**
 * For long running jobs display a ticker until job completion.
 * In order to compensate very short running jobs we always run a minimal time span
 */
public class DelayedRunner implements Runnable {
    private long startTime;
    private boolean cancelled;
    private final Object lock = new Object();

    private int initialDelay = 500; // wait before the ticker starts
    private int minDelay = 1000; // minimal time the ticker is shown

    private Runnable task;
    private String name;

    /**
     * @param name
     * @param task
     */
    public DelayedRunner(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    /**
     * Marks the job done first so a ticker start still pending sees the flag and does nothing; if
     * the ticker never showed, nothing is stopped.
     */
    private void finish() {
        // job is done or canceled
        synchronized (lock) {
            cancelled = true;

            if (startTime == 0) {
                // ticker was never started
                return;
            }
        }

        // make sure we run minDelay
        int elapsedTime = (int) (currentTime() - startTime);
        // Keeps the ticker up for at least minDelay; e.g. started 300 ms ago gives a 700 ms sleep,
        // while a negative remainder sleeps not at all.
        sleepFor(minDelay - elapsedTime);
        notifyStop();
    }

    private void scheduleStart() {
        // start within initialDelay
        synchronized (lock) {
            if (startTime > 0) {
                // already started
                return;
            }
        }

        TimerTask task = new TimerTask() {
            public void run() {
                start();
            }
        };

        // A delay of zero or less calls start on the calling thread instead of scheduling it.
        schedule(task, initialDelay);
    }

    private void start() {
        // fired within initial delay
        synchronized (lock) {
            // Also returns when the job already finished within initialDelay, so short jobs never
            // show the ticker.
            if (startTime > 0 || cancelled) {
                // already completed
                return;
            }
        }
        startTime = currentTime();

        notifyStarted(name);
    }
    protected void schedule(TimerTask task, int delay) {
        if (delay <= 0) {
          start();
            return;
        }
        TaskExecutor.runOnDelayed(task, ExecutorId.DEFAULT, delay);
    }


    protected long currentTime() {
        return System.currentTimeMillis();
    }

    protected void notifyStop() {
    	AppController.setTicker(false, null);
    }

    protected void notifyStarted(String start) {
    	AppController.setTicker(true, start);
    }

    protected void sleepFor(int delay) {
        if (delay <= 0)
            return;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            AppLog.logErrorTrace(
                    "Sleep caused an exception " + name + " " + e.getMessage(), e);
        }
    }

    public void run() {
        try {
            // The ticker is scheduled before the task runs, and finish runs in finally so it is
            // stopped even when the task throws.
            scheduleStart();
            task.run();
        } finally {
            finish();
        }
    }

}
