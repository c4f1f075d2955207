/*
 * Holds posted tasks until countDown has been called threshold times, then hands every held task
 * to its dispatcher in posting order; tasks posted after that are dispatched at once. Each task
 * carries a dispatcher that runs it either on the display thread through callSerially or on a
 * given TaskExecutor executor. run just counts down, so the queue itself can be passed where a
 * completion Runnable is expected. reset drops the held tasks and starts counting again.
 */
package app.core;

import javax.microedition.lcdui.DisplayManager;

public class CountdownQueue implements Runnable {
    public static ExecutorId handler;

    private boolean flushed;
    private int activeCount;
    private int threshold;
    private ObjectList<PendingTask> queue = new ObjectList<PendingTask>();
    private Object lock = new Object();

    public CountdownQueue(int threshold) {
        this.threshold = threshold;
    }

    private void dispatch(PendingTask task) {
        task.dispatcher.apply(task.runnable);
    }

    /**
     * A null executor means the display's serial event queue.
     */
    private ValueConsumer<Runnable> makeDispatcher(final ExecutorId executor) {
        return new ValueConsumer<Runnable>() {
            @Override
            public void apply(Runnable value) {
                if (executor == null) {
                    DisplayManager.getDisplay(null).callSerially(value);
                } else {
                    TaskExecutor.runOn(value, executor);
                }
            }
        };
    }

    public void post(Runnable task, ExecutorId executor) {
        postWith(task, makeDispatcher(executor));
    }

    public void postWith(Runnable task, ValueConsumer<Runnable> dispatcher) {
        PendingTask pendingTask = new PendingTask(task, dispatcher);
        boolean zeroTasksPending = false;
        // Checked under the lock so that no task is queued after countDown has swapped the queue
        // out; the dispatch itself happens outside the lock.
        synchronized (lock) {
            zeroTasksPending = flushed;
            if (!zeroTasksPending) {
                queue.add(pendingTask);
            }
        }

        if (zeroTasksPending) {
            dispatch(pendingTask);
        }
    }

    public void countDown() {
        ObjectList<PendingTask> oldQueue = null;

        synchronized (lock) {
            activeCount++;
            // The queue is released only when countDown has been called threshold times; earlier calls
            // just count.
            if (activeCount >= threshold) {
                flushed = true;
                oldQueue = queue;
                // Later posts see flushed and dispatch directly, so the new queue stays empty
                // until reset.
                queue = new ObjectList<PendingTask>();
            }
        }

        if (oldQueue != null) {
            for (PendingTask pendingTask : oldQueue) {
                dispatch(pendingTask);
            }
        }
    }

    /**
     * Tasks still held are discarded without being dispatched.
     */
    public void reset() {
        synchronized (lock) {
            queue = new ObjectList<PendingTask>();
            flushed = false;
            activeCount = 0;
        }
    }

    @Override
    public void run() {
        countDown();
    }

    static class PendingTask {
        public Runnable runnable;
        public ValueConsumer<Runnable> dispatcher;

        public PendingTask(Runnable r, ValueConsumer<Runnable> dispatcher) {
            this.runnable = r;
            this.dispatcher = dispatcher;
            // A missing dispatcher fails here, at construction, rather than when the queue is
            // flushed.
            ValueChecks.requireNonNull(dispatcher, "this.mExecuteAction must not be null!");
        }
    }

}
