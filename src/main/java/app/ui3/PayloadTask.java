/*
 * Abstract task carrying one settable payload object for use inside execute.
 */
package app.ui3;

public abstract class PayloadTask {
	private Object payload;

	public Object getPayload() {
		return payload;
	}

	public abstract void execute();

	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
