package app.core;

public interface ToIntConverter<T>
{
	/**
	 * Maps a value to an int.
	 */
	public int i(T x);
}
