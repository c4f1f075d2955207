/*
 * Runnable that can also be told to finish through a separate call.
 */
package app.core;

public interface FinishableRunnable extends Runnable
{
	public void finish();
}
