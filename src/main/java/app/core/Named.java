/*
 * Anything that can report a name as a String.
 */
package app.core;

public interface Named
{
	public String getName();
}
