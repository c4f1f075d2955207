/*
 * Adapts a Callback and its argument into a Runnable; run does nothing without a callback.
 */
package app.core2;

public class CallbackRunner implements Runnable {
	public Callback callback;
	public Object argument;

	public CallbackRunner(Callback callback, Object argument) {
		this.callback = callback;
		this.argument = argument;
	}

	public void run() {
		if (callback != null) {
			callback.accept(argument);
		}

	}

}
