/*
 * Abstract base for the heart-rate statistics: it passes their label, description, icon and kind
 * to StatValue with a fixed 1, and supplies readHeartRate, which asks the selected
 * HeartRateService for its current rate.
 */
package app.statistics;

import services.Services;
import app.service2.HeartRateService;
import app.stats.StatValue;
import shared.onyx.lang.StringTable;

public abstract class HeartRateStatistic2 extends StatValue {
    public static int typeKey = -3000000;
    private static String label = StringTable.heartRate;
    private static String description2 = StringTable.pulseDesc;

    protected HeartRateStatistic2(int typeKey, String label, String description, String icon, int kind) {
        super(typeKey, label, description, 1, icon, kind);
        this.typeKey = typeKey;
    }

    /**
     * Returns the service's heart rate as the reading, or -1 when there is no service or the rate is
     * negative.
     */
    protected int readHeartRate() {
        int cadence = -1;
        HeartRateService heartRateService = Services.getInstance().getSelectedService();
        if (heartRateService != null) {
            cadence = heartRateService.getHeartRate();
            // Folding all negatives into -1 gives subclasses a single no-reading value;
            // HeartRateMax tests for >= 0 and HeartRateAverage for > 0.
            if (cadence < 0)
                cadence = -1;
        }
        return cadence;
    }
}
