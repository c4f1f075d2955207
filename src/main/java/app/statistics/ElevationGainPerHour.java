/*
 * Computes ascent per hour for the track currently being recorded: each update reads the altitude
 * gain and duration from that track's stats and publishes the ratio through refreshObserver.
 */
package app.statistics;

import app.geo2.GpsFix;
import app.stats.StatManager;
import app.stats.StatValue;
import app.track3.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class ElevationGainPerHour extends StatValue {
    public static int typeKey = -3000000;
    private static String label = StringTable.ascentPerHour;
    private static String description3 = StringTable.ascentPerHourDesc;

    public ElevationGainPerHour(int i) {
        super(i, label, description3, "statistic_hoehe_gain.svg", 3);
        this.typeKey = i;
    }

    @Override
    public int getDefaultPriority() {
        return 13;
    }

    @Override
    public void update(GpsFix gpsFix, int i) {
        StatManager.getInstance();
        Track track = AppContext.getApplication().getTrack().getCurrentTrack();
        if (track != null) {
            float h = track.stats.getAltitudeGain();
            long p = track.stats.getDuration();
            // p is in seconds
            if (h > 0 && p > 600)
                this.value = (int) (h / (p / 3600.0));
        }
        // Runs even when there is no current track, so observers are notified with the last value
        // again.
        this.refreshObserver();
    }
}
