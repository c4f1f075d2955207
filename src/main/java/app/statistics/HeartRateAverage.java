/*
 * Keeps a running mean of the heart-rate readings taken on each update and ignores readings of
 * zero or below; reset clears the sum and count along with the inherited state.
 */
package app.statistics;

import app.geo2.GpsFix;
import shared.onyx.lang.StringTable;

public class HeartRateAverage extends HeartRateStatistic2 {
    public static int typeKey = -3000000;
    private long sum;
    private long count;

    public HeartRateAverage(int i) {
        super(i, StringTable.avgPulseBpm, StringTable.avgPulseDesc, "statistic_heartrate_avg.svg", 3);
        this.typeKey = i;
    }


    @Override
    public int getDefaultPriority() {
        return 15;
    }

    @Override
    public void reset() {
        super.reset();
        this.sum = 0;
        this.count = 0;
    }

    @Override
    public void update(GpsFix gpsFix, int i) {
        int heartRate = this.readHeartRate();
        if (heartRate > 0) {
            this.sum += (long) heartRate;
            this.count += 1L;
            if (this.count > 0)
                this.value = (int) (this.sum / this.count);

            this.refreshObserver();
        }
    }
}
