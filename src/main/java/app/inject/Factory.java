package app.inject;

import javax.inject.Provider;

/**
 * An unscoped provider: every get() builds a new instance, as the generated factories in
 * app.factory do.
 *
 * @param <T> the type built
 */
public interface Factory<T> extends Provider<T> {
}
