/*
 * Supplies fixed proximity thresholds of 100 and 10 that are never replaced; reset has no effect.
 */
package app.navigation;

import navcommand.ProximityThreshold;

public class DefaultNavDefaults implements NavDefaults {
    private ProximityThreshold distances = new ProximityThreshold(100, 10);

    @Override
    public void reset() {
    }

    @Override
    public ProximityThreshold getDistances() {
        return this.distances;
    }
}
