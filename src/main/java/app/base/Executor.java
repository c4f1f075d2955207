/*
 * Abstraction for running a Runnable; implementations choose the thread and timing.
 */
package app.base;

public interface Executor {
	
	void execute(Runnable runnable);
}
