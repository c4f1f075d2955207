package app.stats;

/**
 * Base of the float filters that smooth and limit the speed statistics.
 */
public abstract class Filter implements FloatFilter {
}
