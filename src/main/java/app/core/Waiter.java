/*
 * Busy-wait helper that checks a Boolean supplier every 100 ms until it yields true, or throws
 * when more than timeoutMillis have passed.
 */
package app.core;

public final class Waiter
{
	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}
	public static void waitUntil(String text, int timeoutMillis, ValueSupplier<Boolean> value)
	{
		long start = System.currentTimeMillis();
		while (true)
		{
			Boolean result = value.getValue();
			// A null result counts as not ready.
			if (result != null && result) return;
			// The time check comes after a poll, so the supplier runs at least once even with a
			// zero timeout; with 250 ms it polls at about 0, 100, 200 and 300 ms, then throws.
			if (System.currentTimeMillis() - start > timeoutMillis)
				throw new RuntimeException("Timeout waiting for '"+text+"'");
			sleep(100);
		}
	}
}
