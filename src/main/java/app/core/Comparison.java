/*
 * Single-method ordering contract over untyped objects; OrderMode stores one and can wrap it in a
 * ReverseComparator.
 */
package app.core;

public interface Comparison
{
	int compare(Object o1, Object o2);
}
