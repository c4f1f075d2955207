package task;

import app.core.AppLog;

/**
 * Runs start-up jobs in the background. It needs no set-up, so MIDlet.initApp can use it before
 * app.core.TaskExecutor has been reset by the application.
 */
public class TaskRunner {

    private TaskRunner() {
    }

    /**
     * Starts the job on its own daemon thread and returns at once; a failure is logged, not thrown.
     */
    public static void submit(final Runnable job) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                }
                catch (Throwable e) {
                    AppLog.logErrorTrace("Job failed " + job, e);
                }
            }
        }, "TaskRunner");
        worker.setDaemon(true);
        worker.start();
    }
}
