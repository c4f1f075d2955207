package app.core2;

import app.core.AppLog;
import app.core.TaskExecutor;
import app.ui3.AppController;

public class LightThread implements Runnable {

    private Thread thread ; // working thread, only if join is required

    // present name or error message
    private String name;
    private boolean stopped;

    /**
     * The same Runnable feeds the worker thread, the executor and the UI thread, so run serves
     * both the work and the failure report.
     */
    private Runnable runnable = this;

    public LightThread() {
        this(false);
    }

    public LightThread(boolean requiresJoin) {
        this(null, requiresJoin);
    }

    /**
     * The name is replaced by the error message when {@link #doWork()} fails
     *
     * @param staticName static name
     */
    public LightThread(String staticName) {
        this(staticName, false);
    }

    public LightThread(String workerName, boolean requiresJoin) {
        name = workerName;
        if (requiresJoin) {
            // Only with requiresJoin is a dedicated thread made; otherwise join and isAlive throw
            // and start uses the shared executor.
            thread = new Thread(runnable, "ThreadLight:" + name);
        }
    }

    /**
     * Called after doWork failed
     *
     */
    public void onFailure() {
    }

    /**
     * Called after doWork has run
     *
     */
    public void onFinished() {
    }

    /**
     * Only supported for {@link #LightThread(String, boolean)}
     * with join==true.
     *
     * @throws InterruptedException
     */
    public void join() throws InterruptedException {
        if (thread == null)
            throw new RuntimeException("ThreadLight is started with executor! join is not supported!");
        thread.join();
    }

    /**
     * Work to run, to be overridden
     *
     */
    public void doWork() {
        // Subclasses must override this; the default fails at once and takes the failure path.
        throw new NullPointerException();
    }


    public void start() {
        stopped = false;
        if (thread == null) {
            TaskExecutor.runDefault(runnable);

        } else {
            // thread handles errors
            thread.start();
        }
    }

    /**
     * Only supported for {@link #LightThread(String, boolean)}
     * with join==true.
     *
     */
    public boolean isAlive() {
        if (thread == null)
            throw new RuntimeException("ThreadLight is started with executor! isAlive is not supported!");
        return thread.isAlive();
    }

    public void run() {
        // The second run, posted to the UI thread after a failure, only logs the name, which now
        // holds the error text.
        if (stopped) {
            // we just log the continuation event
            AppLog.logNotice(name);
        } else {
            try {
                doWork();
            } catch (Exception e) {
                AppLog.logErrorTrace("ThreadLight run '" + name
                        + "' " + e.getMessage(), e);
                // reset the name to the error message
                stopped = true;
                // A non-empty name gets the error appended; otherwise the name becomes the
                // message.
                if (name != null && (!name.isEmpty() || e.toString().indexOf(".Exception") == -1)) {
                    name += (": " + e.toString());
                } else
                    name = e.getMessage() != null ? e.getMessage() : e.toString();
                // switch to EDT
                AppController.runOnUi(runnable);
                onFailure();
            } finally {
                // onFinished runs after onFailure and also after success.
                onFinished();
            }
        }
    }
}
