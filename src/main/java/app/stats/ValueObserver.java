package app.stats;

/**
 * Receives change notifications from statistics.
 */
public interface ValueObserver {
    /**
     * called when the statistic value changes.
     */
    void onChanged(int valueKey);
}
