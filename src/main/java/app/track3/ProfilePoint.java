/*
 * Holds one elevation-profile sample, a distance along the track and an altitude, and measures
 * between two samples in that plane: straight-line length, its square, and slope. equals compares
 * both floats exactly and hashCode XORs their truncated integer parts.
 */
package app.track3;

public class ProfilePoint {
    public float distance;
    public float altitude;

    public ProfilePoint(float distance, float altitude) {
        this.distance = distance;
        this.altitude = altitude;
    }

    public float squaredDistance(ProfilePoint other) {
        return (distance - other.distance) * (distance - other.distance) + (altitude - other.altitude) * (altitude - other.altitude);
    }

    public float distanceTo(ProfilePoint other) {
        float deltaDistance = distance - other.distance;
        float deltaAltitude = altitude - other.altitude;
        return (float) Math.sqrt(deltaDistance * deltaDistance + deltaAltitude * deltaAltitude);
    }

    public float slope(ProfilePoint other) {
        float length = distanceTo(other);
        float ownDistance = distance;
        float otherDistance = other.distance;
        // Ratio of straight-line length to horizontal gap: this at (3,4) and other at (0,0) give
        // 5/3. It is negative when this lies before other, and 0 when the distances are equal.
        return ownDistance - otherDistance != 0.0F ? length / (ownDistance - otherDistance) : 0.0F;
    }

    @Override
    public boolean equals(Object o) {
        ProfilePoint other = (ProfilePoint) o;
        boolean result;
        if (distance == other.distance && altitude == other.altitude) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return (int) distance ^ (int) altitude;
    }

    @Override
    public String toString() {
        return distance + ":" + altitude;
    }
}
