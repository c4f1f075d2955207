/*
 * Holds a latitude, longitude and altitude as floats, with range checks on the two angles in their
 * setters.
 */
package location;

public class LatLng2 {
    private float altitude;
    private float longitude;
    private static float[] buffer = new float[1];
    private float latitude;

    public LatLng2(float latitude, float longitude, float altitude) {
        // Setters run from the constructor, so an out-of-range angle fails construction. Altitude
        // is stored without any check.
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.altitude = altitude;
    }

    public float getAltitude() {
        return this.altitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLatitude(float latitude) {
        RangeCheck.check(latitude, -90.0F, 90.0F, "Latitude out of range [-90.0, 90]: ");
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        RangeCheck.check(longitude, -180.0F, 180.0F, "Longitude out of range [-180.0, 180): ");
        // Latitude allows both ends of [-90, 90], but 180 is rejected here on top of the range
        // check, so -180 is accepted and 180 is not.
        if(longitude == 180.0F) {
            throw new IllegalArgumentException("Longtitude out of range [-180.0, 180): " + longitude);
        } else {
            this.longitude = longitude;
        }
    }
}
