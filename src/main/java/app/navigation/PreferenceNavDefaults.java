/*
 * Navigation defaults backed by two integer preferences, meters with default 100 and seconds with
 * default 10, each offered as a menu entry from 5 to 500 in steps of 5. The constructor registers
 * both with one shared callback that rebuilds the ProximityThreshold, so getDistances returns the
 * most recently built pair.
 */
package app.navigation;

import app.bootstrap.AppBootstrap;
import app.core.MenuEntry;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.TextStyle;
import app.logging2.Log2;

import navcommand.ProximityThreshold;

import shared.onyx.lang.StringTable;

public class PreferenceNavDefaults implements NavDefaults {
    public static String distanceMetersPref = "wp.nav.distance_m";
    public static String distanceSecondsPref = "wp.nav.distance_s";
    /**
     * Stays in use if initialization throws before the callback first runs.
     */
    private ProximityThreshold distances = new ProximityThreshold(100, 10);

    public PreferenceNavDefaults() {
        initProperties();
    }

    private void initProperties() {
        try {
            StringCallback cb = new StringCallback() {
                @Override
                public void onValue(String index) {
                    // The argument is ignored and both values are reread, so a change to either
                    // preference rebuilds the pair with the other one's current value.
                    PreferenceNavDefaults.this.distances = new ProximityThreshold(AppBootstrap.getHandler().getPreferences().getInt(PreferenceNavDefaults.distanceMetersPref), AppBootstrap.getHandler().getPreferences().getInt(PreferenceNavDefaults.distanceSecondsPref));
                }
            };
            AppBootstrap.getHandler().getPreferences().addWithCallback(distanceMetersPref, "100", new MenuEntry(TextStyle.PRESET_J, 3, 2, StringTable.navPointDisplayMeters, StringTable.navPointDisplayMetersDesc, RangeValueOptions.of(5, 500, 5).withUnit("m"), cb));
            // Invoked right after each registration so the thresholds take the stored values
            // without waiting for a change.
            cb.onValue(distanceMetersPref);
            AppBootstrap.getHandler().getPreferences().addWithCallback(distanceSecondsPref, "10", new MenuEntry(TextStyle.PRESET_J, 3, 2, StringTable.navPointDisplaySeconds, StringTable.navPointDisplaySecondsDesc, RangeValueOptions.of(5, 500, 5).withUnit("s"), cb));
            cb.onValue(distanceSecondsPref);
        } catch (Exception e) {
            // Errors are only logged; distances keeps the last pair built, or the field default.
            Log2.error("initNavPointProperties failed " + e);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public ProximityThreshold getDistances() {
        return this.distances;
    }
}
