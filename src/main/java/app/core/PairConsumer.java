/*
 * Callback interface taking two values of independent types in one apply call.
 */
package app.core;

public interface PairConsumer<T1, T2> {
    void apply(T1 value1, T2 value2);
}
