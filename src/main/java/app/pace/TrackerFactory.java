/*
 * Picks the energy tracker for a route's terrain: speed-based for HIKE, grade-based for SNOW, and
 * cycling with mountain or road coefficients for the two bike terrains. A null profile or any
 * other terrain yields null.
 */
package app.pace;

import app.model.RouteSettings;
import app.model.Terrain;
import app.track3.PositionSink;

public class TrackerFactory {
    public static PositionSink create(RouteSettings profile) {
        if (profile == null) return null;
        if (profile.terrain == Terrain.HIKE) {
            return new SpeedEnergyTracker(profile);
        } else if (profile.terrain == Terrain.SNOW) {
            return new GradeEnergyTracker(profile);
        } else if (profile.terrain == Terrain.MOUNTAIN_BIKE) {
            return new CyclingEnergyTracker(profile, true);
        } else if (profile.terrain == Terrain.ROAD_BIKE) {
            return new CyclingEnergyTracker(profile, false);
        }

        return null;
    }
}
