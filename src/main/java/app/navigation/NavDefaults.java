/*
 * Contract for navigation defaults: a reset hook and the current proximity thresholds.
 */
package app.navigation;

import navcommand.ProximityThreshold;

public interface NavDefaults {
    void reset();

    ProximityThreshold getDistances();
}
