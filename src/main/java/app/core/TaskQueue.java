package app.core;

import java.util.Vector;

/**
 * Holds tasks back until countDown has been called as often as the queue was created with; then
 * each task is handed to the TaskExecutor on the executor given with it, in the order added. A task
 * added after that release is handed on at once. Running the queue counts down once, so it can be
 * passed wherever a Runnable marks that one step is done.
 */
public class TaskQueue implements Runnable {
	private final int count;
	private int remaining;
	private final Vector<Runnable> tasks = new Vector<Runnable>();
	private final Vector<ExecutorId> executors = new Vector<ExecutorId>();

	public TaskQueue(int count) {
		this.count = count;
		this.remaining = count;
	}

	public void add(Runnable task, ExecutorId executorId) {
		synchronized (this) {
			if (remaining > 0) {
				tasks.addElement(task);
				executors.addElement(executorId);
				return;
			}
		}
		TaskExecutor.runOn(task, executorId);
	}

	/**
	 * The last countdown releases the held tasks; further countdowns change nothing.
	 */
	public void countDown() {
		Vector<Runnable> ready;
		Vector<ExecutorId> readyOn;
		synchronized (this) {
			if (remaining <= 0) {
				return;
			}
			remaining--;
			if (remaining > 0) {
				return;
			}
			ready = new Vector<Runnable>(tasks);
			readyOn = new Vector<ExecutorId>(executors);
			tasks.removeAllElements();
			executors.removeAllElements();
		}
		for (int i = 0; i < ready.size(); i++) {
			TaskExecutor.runOn(ready.elementAt(i), readyOn.elementAt(i));
		}
	}

	/**
	 * Arms the queue again with its full count; tasks still held stay queued.
	 */
	public synchronized void reset() {
		remaining = count;
	}

	@Override
	public void run() {
		countDown();
	}
}
