/*
 * A coordinate that also carries horizontal and vertical accuracy, both kept non-negative.
 */
package location;

public class GeoPoint extends LatLng2 {
    private float horizontalAccuracy;
    private float verticalAccuracy;

    public GeoPoint(float latitude, float longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        // The constructor skips negative accuracies and leaves them at 0, while the setters throw.
        // Example: GeoPoint(…, -1, 5) gives horizontal 0 and vertical 5.
        if (horizontalAccuracy >= 0.0F) {
            this.setHorizontalAccuracy(horizontalAccuracy);
        }
        if (verticalAccuracy >= 0.0F) {
            this.setVerticalAccuracy(verticalAccuracy);
        }

    }

    public float getHorizontalAccuracy() {
        return this.horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return this.verticalAccuracy;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        if (horizontalAccuracy < 0.0F) {
            throw new IllegalArgumentException("Horizontal accuracy has to be larger than 0, it was set to: " + horizontalAccuracy);
        } else {
            this.horizontalAccuracy = horizontalAccuracy;
        }
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        if (verticalAccuracy < 0.0F) {
            throw new IllegalArgumentException("Vertical accuracy has to be larger than 0, it was set to: " + verticalAccuracy);
        } else {
            this.verticalAccuracy = verticalAccuracy;
        }
    }
}
