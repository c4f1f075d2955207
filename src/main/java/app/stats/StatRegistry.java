package app.stats;

import app.core.ObjectList;

import app.geo2.Coordinate;
import app.geo2.GpsFix;

/**
 * the statistic manager.
 *
 * this component is a facade for the various statistic types
 */
public interface StatRegistry {
    /**
     * Stops timer and location updates.
     */
    void shutdown();

    void addObserver(ValueObserver listener);

    void refresh();

    /**
     * Starts updating; a different non-null key resets all values.
     */
    void start(Object key);

    void updatePosition(Coordinate location);

    ObjectList<StatValue> getStatistics(int key);

    StatValue getStatistic(int key);

    /**
     * Stops updating; the key is cleared only if it matches the current one.
     */
    void stop(Object key);

    boolean isRunning();

    void updateFromFix(GpsFix fix);
}
