/*
 * Composes two converters, feeding the first converter's result straight into the second and
 * returning what the second gives.
 */
package app.core;

public class ChainedConverter<T1, T2, T3> implements Converter<T1, T3>
{
	private Converter<T1, T2> first;
	private Converter<T2, T3> second;
	public ChainedConverter(Converter<T1, T2> first, Converter<T2, T3> second)
	{
		this.first = first;
		this.second = second;
	}
	public T3 convert(T1 input)
	{
		return second.convert(first.convert(input));
	}
}
