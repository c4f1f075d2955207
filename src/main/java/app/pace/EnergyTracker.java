/*
 * Base for the energy trackers, holding the route settings whose fields the subclasses read, plus
 * a helper converting a millisecond span to minutes.
 */
package app.pace;

import app.model.RouteSettings;

public abstract class EnergyTracker {
    public RouteSettings profile;

    protected EnergyTracker(RouteSettings profile) {
        this.profile = profile;
    }

    /**
     * Counts whole seconds only. Example: 125500 ms
     * gives 2 + 5/60 minutes; 3660000 ms gives 61.
     */
    public double elapsedMinutes(long start, long last) {
        long elapsed = (last - start);
        double elapsedSeconds = (elapsed / 1000) % 60;
        return (elapsed / 1000 / 60) + (elapsedSeconds / 60);
    }
}
