/*
 * Wraps an Android Location with a GPS-fix flag, optional pressure altitude and fix type. The
 * constructor copies the location and may replace its extras. The fix type is taken from the
 * "satellites" extra unless it is later set directly.
 */
package location;

import android.location.Location;
import android.os.Bundle;

public class LocationData extends Location {
    boolean gpsFix;
    Integer pressureAltitude;
    int fixType;

    protected LocationData(Location location, boolean gpsFix) {
        this(location, gpsFix, null);
    }

    protected LocationData(Location location, boolean gpsFix, Bundle bundle) {
        super(location);
        // A null bundle keeps the extras copied from the source location.
        if(bundle != null) {
            super.setExtras(bundle);
        }
        this.gpsFix = gpsFix;
        // the fix type is the count of satellites used, as the GPS provider's extras give it
        this.fixType = getSatelliteCountExtra();
    }

    public Integer getPressureAltitude() {
        return pressureAltitude;
    }

    public float getBearingCompat() {
        return super.getBearing();
    }

    public String getExtraString(String key) {
        Bundle bundle = super.getExtras();
        Object obj;
        // toString lets extras of any type be read, so an int stored as 7 comes back as "7".
        if(bundle != null && (obj = bundle.get(key)) != null) {
            return obj.toString();
        }
        return null;
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    public int getFixType() {
        // The altitude is truncated first, so any altitude in (-1, 1), e.g. 0.7, returns 131072
        // whatever setFixType stored.
        if((int) getAltitude() == 0) {
            return 131072;
        } else {
            return this.fixType;
        }
    }

    public GeoPoint toGeoLocation() {
        // Doubles are narrowed to float, and the one accuracy value fills both GeoPoint
        // accuracies.
        return new GeoPoint((float) getLatitude(), (float) getLongitude(), (float) getAltitude(), getAccuracy(), getAccuracy());
    }

    public int getSatelliteCountExtra() {
        try {
            String str;
            if ((str = getExtraString("satellites")) != null) {
                // A missing key, or a value that is not an integer, falls through to -1.
                return Integer.parseInt(str);
            }
        } catch (Exception ignored) {

        }
        return -1;
    }

    public long getTimeMillis() {
        return this.getTime();
    }

    public boolean isGpsFix() {
        return this.gpsFix;
    }

    public void setPressureAltitude(Integer altitude) {
        this.pressureAltitude = altitude;
    }

    public void setFixType(int fixType) {
        this.fixType = fixType;
    }
}
