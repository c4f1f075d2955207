/*
 * Finds the largest per-point value in the first loaded track on the first position callback and
 * then keeps it. Update does nothing, and isSupported requires a positive maximum.
 */
package app.statistics;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.track3.Track;
import app.track3.TrackPoint;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class TrackHeartRateMax extends HeartRateStatistic2 {
    public static int typeKey = -3000000;

    public TrackHeartRateMax(int i) {
        super(i, StringTable.maxPulseBpm, StringTable.maxPulseDesc, "statistic_heartrate_max.svg", 4);
        this.typeKey = i;
    }

    @Override
    public int getDefaultPriority() {
        return 15;
    }

    @Override
    public void onPosition(Coordinate coordinate, int i) {
        if (this.value == -3000000) {
            Track track = AppContext.getApplication().getTrack().getFirstTrack();
            if (track != null) {
                // Starting at 0 means a track with no points, or with only non-positive values,
                // stores 0. That ends the scan for good, because the value no longer equals
                // -3000000, yet isSupported stays false.
                int maxCadence = 0;
                for (TrackPoint trackPoint : track.getPoints()) {
                    maxCadence = Math.max(trackPoint.getCadence(), maxCadence);
                }
                this.value = maxCadence;
            }
        }
        this.refreshObserver();
    }

    @Override
    public void update(GpsFix gpsFix, int i) {
    }

    @Override
    public boolean isSupported() {
        return this.value > 0;
    }
}
