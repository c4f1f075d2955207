package config;

import encoding.Encoder;

/**
 * A builder that encoders can be registered with; register returns the builder for chaining.
 */
public interface Configurable<B> {

	<T> B register(Class<T> forClass, Encoder<? super T> encoder);
}
