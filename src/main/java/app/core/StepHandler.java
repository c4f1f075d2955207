/*
 * A Runnable that also handles an ExecutorId and reports a boolean result.
 */
package app.core;

public interface StepHandler extends Runnable {
	boolean handle(ExecutorId arg);
}
