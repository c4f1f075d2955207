/*
 * Averages the per-point values of the first loaded track, computing the average on the first
 * position callback and then keeping it. Update does nothing, and the statistic reports itself
 * supported only once a positive average exists.
 */
package app.statistics;

import app.core.MathUtil;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.track3.Track;
import app.track3.TrackPoint;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class TrackHeartRateAverage extends HeartRateStatistic2 {
    public static int typeKey = -3000000;

    public TrackHeartRateAverage(int i) {
        super(i, StringTable.avgPulseBpm, StringTable.avgPulseDesc, "statistic_heartrate_avg.svg", 4);
        this.typeKey = i;
    }


    @Override
    public void onPosition(Coordinate coordinate, int i) {
        // The scan runs only while the value equals -3000000, so a track with no positive point
        // values is scanned again on every position.
        if (this.value == -3000000) {
            Track track = AppContext.getApplication().getTrack().getFirstTrack();
            if (track != null) {
                int sum = 0;
                int count = 0;
                for (TrackPoint trackPoint : track.getPoints()) {
                    if (trackPoint.getCadence() > 0) {
                        sum += trackPoint.getCadence();
                        count++;
                    }
                }
                if (count > 0) {
                    // Points with 0 or less are skipped, so the values 80, 0 and 90 give 170 / 2 =
                    // 85, which is then rounded through MathUtil.round.
                    this.value = MathUtil.round((double) sum / (double) count);
                }
            }
        }
        this.refreshObserver();
    }

    @Override
    public void update(GpsFix gpsFix, int i) {

    }

    @Override
    public int getDefaultPriority() {
        return 16;
    }

    @Override
    public boolean isSupported() {
        return this.value > 0;
    }
}
