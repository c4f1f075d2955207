package app.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.base.Executor;
import app.logging2.Log2;

/**
 * Pool of worker threads keyed by {@link ExecutorId}.
 *
 * Each id maps to one executor with its own queue and worker thread. Executors are created on demand and kept in a
 * fixed-size table until {@link #reset()} is called.
 **/
public class TaskExecutor implements Runnable, Executor {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Size of the executor table, taken from the number of ExecutorIds created. **/
    public static int defaultCapacity = ExecutorId.createdCount;
    /**
     * Slot i holds the id value that owns executors[i]. A 0 marks a free slot, which is why id 0
     * is kept in slot 0 and the scan starts at 1. Both arrays are null until reset() is called.
     */
    private static int[] usedSlots;
    private static TaskExecutor[] executors;
    /** Optional UI-thread runner registered by {@link #setUiRunner}; null until the app wires it up. **/
    private static ValueConsumer<Runnable> uiRunner;

    /** Maximum number of tasks that may be queued before new submissions are rejected. **/
    private int capacity;
    /** Millisecond delay to apply before the next dequeued task runs; set by {@link #enqueue}. **/
    private int delayMillis;
    /** Currently unused. **/
    private boolean stopped = false;
    /** Number of tasks currently waiting in the queue, used to enforce {@link #capacity}. **/
    private int pending;
    private ExecutorId executorId;
    private Vector queue = new Vector();
    /** Used for {@link TimerTask} submissions; lazily created. **/
    private Timer timer;
    /** The single backing thread; only one thread is ever alive per executor instance at a time. **/
    private Thread worker;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private TaskExecutor(int capacity, ExecutorId executorId) {
        this.capacity = capacity;
        this.executorId = executorId;
    }

    /** Submits {@code runnable} to {@link ExecutorId#DEFAULT}. **/
    public static boolean runDefault(Runnable runnable) {
        // Uniqueness is requested, so a Runnable equal to one already queued on the default
        // executor is dropped.
        return runWith(runnable, ExecutorId.DEFAULT, 0, true, Integer.MAX_VALUE);
    }

    /**
     * Submits {@code runnable} to the named {@code executorId} with no delay, dropping it if an equal task is already
     * queued.
     *
     * @return {@code true} if the task was accepted, {@code false} if it was rejected
     */
    public static boolean runOn(Runnable runnable, ExecutorId executorId) {
        return runWith(runnable, executorId, 0, true, Integer.MAX_VALUE);
    }

    /**
     * Submits {@code runnable} to the named {@code executorId} after an optional {@code delayMillis}.
     *
     * When {@code delayMillis} is positive the worker thread waits for that duration before executing the task.
     */
    public static boolean runOnDelayed(Runnable runnable, ExecutorId executorId, int delayMillis) {
        return runWith(runnable, executorId, delayMillis, true, Integer.MAX_VALUE);
    }

    /**
     * Submits {@code runnable} to the named {@code executorId}, with a {@code delayMillis} startup delay and optional
     * uniqueness enforcement.
     *
     * When {@code unique} is {@code true} the task is dropped if an equal {@link Runnable} is already waiting in the
     * queue.
     */
    public static boolean runOnUnique(Runnable runnable, ExecutorId executorId, int delayMillis, boolean unique) {
        return runWith(runnable, executorId, delayMillis, unique, Integer.MAX_VALUE);
    }

    /**
     * Core submission entry point.
     *
     * {@link ExecutorId#IMMEDIATE} runs the task inline on the calling thread; {@link ExecutorId#UI_THREAD} forwards
     * to the registered {@link #uiRunner} (if none is set, an error is logged and the task goes to the default
     * executor); any other id routes to a pooled {@link TaskExecutor} instance.
     *
     * @param runnable   the work to run
     * @param executorId target executor or special bypass id
     * @param delayMillis milliseconds to delay before the worker picks up the task
     * @param unique     if true, drop the task when an equal task is already queued
     * @param capacity   queue capacity used if the executor has to be created
     * @return {@code true} if the task was queued or executed, {@code false} if it was rejected
     */
    public static boolean runWith(Runnable runnable, ExecutorId executorId, int delayMillis, boolean unique,
        int capacity) {
        if (executorId == ExecutorId.IMMEDIATE) {
            runnable.run();
            return true;
        }

        TaskExecutor executor;
        // UI_THREAD is a null id. If no runner is set it falls through to findExecutor, which maps
        // null to slot 0, the default executor.
        if (executorId == ExecutorId.UI_THREAD && uiRunner != null) {
            uiRunner.apply(runnable);
            return true;
        }
        else if (executorId == ExecutorId.UI_THREAD) {
            Log2.error("exec on UI Thread, but UI runner is not set! " + runnable);
        }
        executor = getOrCreateExecutor(executorId, capacity);

        return executor.enqueue(runnable, delayMillis, unique);
    }

    /** Returns the executor for {@code executorId}, creating it with unlimited capacity if absent. **/
    public static TaskExecutor getExecutor(ExecutorId executorId) {
        return getOrCreateExecutor(executorId, Integer.MAX_VALUE);
    }

    /**
     * Returns the executor for {@code executorId}, creating it with {@code maxQueueSize} capacity if it does not yet
     * exist.
     */
    public static TaskExecutor getOrCreateExecutor(ExecutorId executorId, int maxQueueSize) {
        // A lock-free lookup comes first. Creation is repeated under the executors lock, so two
        // threads cannot both claim the same free slot.
        TaskExecutor e = findExecutor(executorId, false, maxQueueSize);
        if (e != null) {
            return e;
        }
        synchronized (executors) {
            return findExecutor(executorId, true, maxQueueSize);
        }
    }

    /**
     * Searches the fixed-size {@code executors} array for an entry matching {@code executorId}.
     *
     * When {@code mustExist} is {@code true} a missing executor is created in the first free slot, and an exception is
     * thrown if no slot is free. When {@code mustExist} is {@code false} only a read-only scan is performed and
     * {@code null} is returned if not found.
     */
    private static TaskExecutor findExecutor(ExecutorId executorId, boolean mustExist, int maxQueueSize) {
        // Ids are matched by numeric value, so distinct ExecutorId objects with the same value
        // share one executor.
        int id = (executorId != null ? executorId.getValue() : 0);
        if (id == 0) {
            if (executors[0] == null && mustExist) {
                executors[0] = new TaskExecutor(maxQueueSize, ExecutorId.DEFAULT);
            }
            return executors[0];
        }
        // Slots are filled from the left and never freed before reset, so the first free slot ends
        // the search for an existing id.
        for (int i = 1; i < usedSlots.length; i++) {
            if (usedSlots[i] == 0) {
                if (mustExist) {
                    usedSlots[i] = id;
                    executors[i] = new TaskExecutor(maxQueueSize, executorId);
                }
                else {
                    return null;
                }
            }
            if (usedSlots[i] == id) {
                return executors[i];
            }
        }
        if (mustExist) {
            throw new RuntimeException("Max Executors reached!");
        }
        return null;
    }

    /**
     * Cancels all timers and drops the references to all worker threads, then reinitialises the backing arrays.
     */
    public static void reset() {
        if (executors != null) {
            for (int i = 0; i < executors.length; i++) {
                try {
                    if (executors[i] != null) {
                        if (executors[i].worker != null) {
                            // This only drops the reference; the running thread is not interrupted
                            // and may keep draining its old queue.
                            executors[i].worker = null;
                        }
                        if (executors[i].timer != null) {
                            executors[i].timer.cancel();
                            executors[i].timer = null;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        usedSlots = new int[defaultCapacity];
        executors = new TaskExecutor[defaultCapacity];
    }

    /** Registers the callback used to marshal {@link ExecutorId#UI_THREAD} tasks onto the actual UI thread. **/
    public static void setUiRunner(ValueConsumer<Runnable> uiRunner) {
        TaskExecutor.uiRunner = uiRunner;
    }

    /** Thread-safe enqueue implementing {@link Executor#execute}; always uses delay=0 and non-unique. **/
    @Override

    public void execute(Runnable command) {
        enqueue(command, 0, false);
    }

    /** Removes all tasks that are still waiting in the queue. **/
    public void clearQueue() {
        synchronized (this) {
            queue.removeAllElements();
        }
    }

    /**
     * Adds the task to the queue while holding this executor's lock, and starts a new worker thread when tasks are
     * pending and no worker is alive. {@link TimerTask}s are scheduled on the timer instead.
     */
    private boolean enqueue(Runnable runnable, int delayMillis, boolean unique) {
        // TimerTasks bypass the queue, the capacity check and the uniqueness check, and always
        // report success.
        if (runnable instanceof TimerTask) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule((TimerTask)runnable, delayMillis);
            return true;
        }
        boolean added = false;

        // A StepHandler can veto its own submission for this executor before it is queued.
        if (runnable instanceof StepHandler) {
            if (!((StepHandler)runnable).handle(executorId))
                return false;
        }


        /**
         * Drop the new task if the queue is at capacity OR if the caller requested uniqueness and an equal Runnable
         * is already queued.
         */
        synchronized (this) {
            if (pending >= capacity || (unique && queue.contains(runnable))) {
            }
            else {
                queue.addElement(runnable);
                pending++;
                // The delay is shared by the whole executor, so each accepted task overwrites the
                // delay still waiting from earlier submissions.
                this.delayMillis = delayMillis;
                added = true;
            }
            // This wakes a worker idling in the 4 second wait, or cuts short a pending delay wait,
            // even when the task was rejected.
            notifyAll();
            // Being alive is checked under the lock so that only one worker thread is started per
            // executor at a time.
            if (pending != 0
                && (worker == null || !worker.isAlive())) {
                worker = new Thread(this, "Executor:" + executorId);
                worker.start();
            }
            return added;
        }
    }

    /**
     * Main worker-thread loop.
     *
     * While the queue is non-empty: takes the head item, applies any pending delay, runs the item (calling
     * {@link FinishableRunnable#finish()} after running a {@link FinishableRunnable}), removes it from the queue, then
     * waits up to 4 seconds for more work before the thread terminates by exiting the while loop.
     */
    @Override

    public void run() {
        while (!queue.isEmpty()) {
            Runnable runnable = null;
            try {
                synchronized (this) {
                    if (queue.isEmpty()) {
                        continue;
                    }
                    // The task stays at the head of the queue while it runs, so uniqueness checks
                    // still see it as queued until it finishes.
                    runnable = (Runnable)queue.firstElement();
                }
                if (delayMillis > 0) {
                    synchronized (this) {
                        // The delay is cleared before waiting. If enqueue sets a new delay and
                        // notifies, the loop waits again for the newer delay.
                        while (delayMillis != 0) {
                            long delay = delayMillis;
                            try {
                                delayMillis = 0;
                                wait(delay);
                            }
                            catch (InterruptedException e) {
                            }
                        }
                    }
                }
                if (runnable != null) {
                    if (runnable instanceof FinishableRunnable) {
                        FinishableRunnable timed = (FinishableRunnable)runnable;
                        timed.run();
                        timed.finish();
                    }
                    else {
                        runnable.run();
                    }
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
                Log2.printError("EXEC1: ", t);
            }
            synchronized (this) {
                queue.removeElement(runnable);
                pending--;
                if (queue.isEmpty()) {
                    try {
                        // The worker lingers up to 4 seconds so that tasks arriving soon reuse
                        // this thread instead of starting a new one.
                        wait(4000L);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
        // On exit the count is resynced and this worker is released under the lock; a task
        // enqueued right then is picked up by a new worker.
        synchronized (this) {
            pending = queue.size();
            if (worker == Thread.currentThread()) {
                worker = null;
                if (pending != 0) {
                    worker = new Thread(this, "Executor:" + executorId);
                    worker.start();
                }
            }
        }
    }
}
