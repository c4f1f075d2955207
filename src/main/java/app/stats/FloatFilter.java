/*
 * Declares a single test that accepts or rejects a float value.
 */
package app.stats;

public interface FloatFilter {
    boolean accepts(float value);
}
