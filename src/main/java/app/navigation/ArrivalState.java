package app.navigation;

/**
 * Result of one arrival check against a navigation point: whether the point is reached, the
 * distance to it, the speed of approach and whether the user is steadily approaching it.
 */
public class ArrivalState {
    private final boolean arrived;
    private final double distance;
    private final double speed;
    private final boolean approaching;

    public ArrivalState(boolean arrived, double distance, double speed, boolean approaching) {
        this.arrived = arrived;
        this.distance = distance;
        this.speed = speed;
        this.approaching = approaching;
    }

    /**
     * True when the point lies within the arrival distance for the current speed.
     */
    public boolean isWithinRange() {
        return this.arrived;
    }

    public double distance() {
        return this.distance;
    }

    /**
     * True while the user keeps approaching the point, even before it is within range.
     */
    public boolean isApproaching() {
        return this.approaching;
    }
}
