package config;

/**
 * Registers a set of encoders with a builder in one call.
 */
public interface Configurator {

	void configure(Configurable<?> builder);
}
