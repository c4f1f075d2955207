package app.core;

/**
 * Lazily supplies a value.
 */
public interface ValueSupplier<R>
{
	public R getValue();
}
