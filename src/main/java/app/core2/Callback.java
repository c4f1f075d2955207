package app.core2;

/**
 * Receives a single result object
 */
public interface Callback {
	/**
	 * allows to pass a result object
	 * 
	 * @param arg
	 *            - option result object
	 */
	void accept(Object arg);
}
