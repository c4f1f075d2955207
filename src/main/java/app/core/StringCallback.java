/*
 * Receives a single string value through onValue.
 */
package app.core;

public interface StringCallback
{
	public void onValue(String value);
}
