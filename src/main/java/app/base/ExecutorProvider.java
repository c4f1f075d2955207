/*
 * Maps an ExecutorId to the Executor that runs work for it.
 */
package app.base;

import app.core.ExecutorId;

public interface ExecutorProvider {
	
	Executor executorFor(ExecutorId executorId);
}
