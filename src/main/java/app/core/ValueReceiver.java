/*
 * Callback interface with the same single-value apply shape as ValueConsumer.
 */
package app.core;

public interface ValueReceiver<T> {
    void apply(T value);
}
