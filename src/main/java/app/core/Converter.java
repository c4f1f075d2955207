/*
 * Generic one-way mapping from an input value to a result, implemented and chained by the
 * converter classes here.
 */
package app.core;

public interface Converter<InputType, ResultType>
{
	public ResultType convert(InputType input);
}
