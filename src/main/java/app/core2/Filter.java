/*
 * Predicate over values of type T; accept returns true to keep a value.
 */
package app.core2;

public interface Filter<T> {
    public boolean accept(T obj);
}
