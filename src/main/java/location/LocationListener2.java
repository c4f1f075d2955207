/*
 * Base listener that turns Android location callbacks into LocationData for the abstract
 * deliverLocation, using the LocationDriver stored in provider by startWith. It tracks fix state
 * from satellite counts: 1 fix, 2 no fix, 3 out of service, 4 network-only. serviceListener
 * receives network updates and forwards them to the driver's current listener. provider must be
 * set before any callback arrives.
 */
package location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import javax.microedition.location.LocationService;

public abstract class LocationListener2 implements LocationListener {

    private static final int STATE_FIX = 1;
    private static final int STATE_NO_FIX = 2;

    LocationDriver provider;
    int state;
    Location lastLocation;
    /**
     * Last bundle that carried a positive satellite count. It is attached to every LocationData
     * built here.
     */
    Bundle extras = new Bundle();

    public final String satellitesKey = "satellites";
    /**
     * Forwards to provider.listener rather than to this object, so network updates follow
     * whichever listener the driver holds now.
     */
    LocationListener serviceListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (provider == null || provider.listener == null) {
                return;
            }
            provider.listener.onLocationChanged(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (LocationListener2.this.provider == null || LocationListener2.this.provider.listener == null) {
                return;
            }
            LocationListener2.this.provider.listener.onStatusChanged(provider, status, extras);
        }
    };

    public LocationListener2() {
    }

    public abstract void deliverLocation(LocationDriver locationProvider, LocationData location);

    /**
     * Derives the satellite count from the fix's extras, or from the driver's GNSS count when
     * extras lack one, then moves state and may deliver a fresh location.
     */
    public void updateFromExtras(Bundle bundle) {
        int satellitesCount = -1;
        if (bundle != null) {
            satellitesCount = bundle.getInt(satellitesKey, -1);
            // A positive count means fixes report satellites, so the driver stops counting them
            // from GnssStatus.
            if (satellitesCount > 0) {
                this.extras = bundle;
                provider.useGnssStatus = false;
                provider.usedSatellites = satellitesCount;
            } else {
                provider.useGnssStatus = true;
            }
        } else {
            satellitesCount = this.extras.getInt(satellitesKey, -1);
            provider.useGnssStatus = true;
        }
        // Falls back to the GNSS-derived count and stores it, so later fixes carry it in their
        // extras.
        if (satellitesCount <= 0 && provider.usedSatellites > 0) {
            satellitesCount = provider.usedSatellites;
            extras.putInt(satellitesKey, satellitesCount);
        }

        // Example: from state 2 with 3 satellites this branch wins, so the third branch only fires
        // for 1 or 2 satellites.
        if (this.state != STATE_FIX && satellitesCount > 2) {
            this.state = STATE_FIX;
        } else if (this.state == STATE_FIX && satellitesCount == 0) {
            this.state = STATE_NO_FIX;
            deliverLocation(provider, null);
        } else if ((this.state == STATE_NO_FIX || this.state == 4) && satellitesCount > 0) {
            state = STATE_FIX;
            LocationData locationData = provider.getGpsLocation();
            if (extras != null && locationData != null) {
                locationData.setExtras(extras);
            }
            if (provider.altitude != null && locationData != null) {
                locationData.setPressureAltitude(provider.altitude);
            }
            deliverLocation(provider, locationData);
        }
        // enough satellites: the network listener is no longer needed
        if (provider.networkActive && satellitesCount > 1) {
            LocationService.removeLocationUpdates(serviceListener);
            provider.networkActive = false;
        }
    }

    /**
     * The state is updated first, so isGpsFix reflects the satellites of this very update.
     */
    @Override
    public void onLocationChanged(Location location) {
        String providerId = location.getProvider();
        updateFromExtras(location.getExtras());
        boolean isGpsFix = state == STATE_FIX;
        // Network fixes are delivered only while there is no GPS fix. They switch the state to 4
        // and use the fixed fix type 131072.
        if ("network".equals(providerId)) {
            if (!isGpsFix) {
                state = 4;
                LocationData locData = new LocationData(location, true, extras);
                if (provider.altitude != null) {
                    locData.setPressureAltitude(provider.altitude);
                }
                locData.setFixType(131072);
                deliverLocation(provider, locData);
            }
        } else {
            LocationData locData = new LocationData(location, isGpsFix, extras);
            // A pressure altitude takes priority, and smoothing applies only when none exists.
            if (provider.altitude != null) {
                locData.setPressureAltitude(provider.altitude);
            } else if (provider != null) {
                locData = provider.applyAltitudeCorrection(locData);
            }
            deliverLocation(provider, locData);
        }
        // The driver keeps the raw newest location, and this listener keeps the previous one.
        lastLocation = provider.lastLocation;
        provider.lastLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        deliverLocation(this.provider, null);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // 0 = out of service, 1 = temporarily unavailable, 2 = available
        switch (status) {
            case 0: {
                state = 3;
                // Cleared so getGpsLocation and the heading checks stop using an old fix.
                this.provider.lastLocation = null;
                break;
            }
            case 1: {
                state = STATE_NO_FIX;
                deliverLocation(this.provider, null);
                break;
            }
            case 2: {
                updateFromExtras(extras);
                break;
            }
        }
    }
}
