/*
 * Android Criteria with accuracy and requirement methods mapped onto the base class's single
 * accuracy and separate requirement flags.
 */
package location;

import android.location.Criteria;

public class ProviderCriteria extends Criteria {

    public ProviderCriteria() {
    }

    @Override
    public int getHorizontalAccuracy() {
        // Horizontal and vertical accuracy share one underlying value, so setting either
        // overwrites the other.
        return super.getAccuracy();
    }

    @Override
    public int getVerticalAccuracy() {
        return super.getAccuracy();
    }

    @Override
    public boolean isAltitudeRequired() {
        return super.isAltitudeRequired();
    }

    /**
     * This flag also decides whether LocationDriver requests network-provider updates.
     */
    public boolean getCostAllowed() {
        return super.isCostAllowed();
    }

    @Override
    public void setAltitudeRequired(boolean flag) {
        super.setAltitudeRequired(flag);
    }

    @Override
    public void setCostAllowed(boolean flag) {
        super.setCostAllowed(flag);
    }

    @Override
    public void setHorizontalAccuracy(int accuracy) {
        super.setAccuracy(accuracy);
    }

    public void setPowerLevel(int level) {
        super.setPowerRequirement(level);
    }

    /**
     * One flag sets both speed and bearing requirements.
     */
    public void setSpeedAndBearingRequired(boolean flag) {
        super.setSpeedRequired(flag);
        super.setBearingRequired(flag);
    }

    @Override
    public void setVerticalAccuracy(int accuracy) {
        super.setAccuracy(accuracy);
    }
}
