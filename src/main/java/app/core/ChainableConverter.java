/*
 * Wraps a converter so that calls can be chained: a.andThen(b).andThen(c) yields one converter
 * computing c(b(a(x))).
 */
package app.core;

public class ChainableConverter<T1, T2> implements Converter<T1, T2>
{
	private Converter<T1, T2> inner;
	public ChainableConverter(Converter<T1, T2> inner)
	{
		this.inner = inner;
	}
	
	public T2 convert(final T1 input)
	{
		return inner.convert(input);
	}
	public <T3> ChainableConverter<T1, T3> andThen(Converter<T2, T3> added)
	{
		// Builds a new wrapper and leaves this one unchanged, so an earlier chain stays usable as
		// it is.
		return new ChainableConverter<T1, T3>(new ChainedConverter<T1, T2, T3>(inner, added));
	}
}
