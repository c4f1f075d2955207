/*
 * Wraps a Converter in a new ChainableConverter through one static factory.
 */
package app.core;

public final class KeyFunctionFactory {
	public static <T1, T2> ChainableConverter<T1, T2> create(
			Converter<T1, T2> keyFunc) {
		return new ChainableConverter<T1, T2>(keyFunc);
	}
}
