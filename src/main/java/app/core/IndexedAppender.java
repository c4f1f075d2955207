package app.core;

public interface IndexedAppender<T>
{
	/**
	 * Adds x and returns the index it got.
	 */
	public int append(T x);
}
