/*
 * Generic single-method function that maps a value of type Input to an Output.
 */
package app.func;

public interface Converter<Input, Output>
{
		Output convert (Input value);
}
