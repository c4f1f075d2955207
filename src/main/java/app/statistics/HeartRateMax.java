/*
 * Tracks the highest heart-rate reading seen, replacing the value whenever a reading is
 * non-negative and at least as large as the current one.
 */
package app.statistics;

import app.geo2.GpsFix;
import shared.onyx.lang.StringTable;

public class HeartRateMax extends HeartRateStatistic2 {
    public static int typeKey = -3000000;

    public HeartRateMax(int i) {
        super(i, StringTable.maxPulseBpm, StringTable.maxPulseDesc, "statistic_heartrate_max.svg", 3);
        this.typeKey = i;
    }

    @Override
    public int getDefaultPriority() {
        return 15;
    }

    @Override
    public void update(GpsFix gpsFix, int i) {
        int heartRate = this.readHeartRate();
        // While the value is still -3000000, any reading is taken, even -1; after that, -1 never
        // replaces it.
        if ((heartRate >= 0 && this.value <= heartRate) || this.value == -3000000) {
            this.value = heartRate;
            this.refreshObserver();
        }
    }
}
