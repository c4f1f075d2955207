/*
 * Generic single-method mapping from a value of one type to a result of another.
 */
package app.core;

public interface Transformer<T,R>
{
	public R transform(T x);
}
