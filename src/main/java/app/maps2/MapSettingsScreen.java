/*
 * A form with one checkbox followed by the search-settings groups. The checkbox starts from the
 * PoiManager's tour-search flag, and toggling it writes that choice back through
 * setPoisAndGpsEnabled. refreshState re-reads the checkbox from the SearchSettingsStore and
 * reloads the settings panel.
 */
package app.maps2;

import app.core.ObjectList;
import app.poi4.PoiManager;
import app.tour.search.TourSearchSettings;
import app.ui.CheckItem;
import location.nav.SearchSettingsStore;

import javax.microedition.lcdui.Form;

import shared.onyx.lang.StringTable;

public class MapSettingsScreen extends Form {
    private CheckItem offlineCheck;
    private TourSearchSettings downloadPanel;
    private PoiManager prefs;
    private SearchSettingsStore mapSource;

    public MapSettingsScreen(PoiManager store, SearchSettingsStore source) {
        super(StringTable.poiCategories);
        prefs = store;
        mapSource = source;
        buildUi();
    }

    private void buildUi() {
        boolean enabled = prefs.isTourSearchEnabled();
        offlineCheck = new CheckItem(StringTable.showTours, null, true) {
            protected void onActivated() {
                // downloadPanel is only set after the checkbox is built, so activations during
                // construction write nothing.
                if (downloadPanel != null) {
                    prefs.setPoisAndGpsEnabled(offlineCheck.isChecked());
                }
            }
        };
        offlineCheck.setChecked(enabled);
        append(offlineCheck);

        downloadPanel = new TourSearchSettings(mapSource, false, false);
        downloadPanel.addGroupsTo(this);
    }

    public void refreshState(ObjectList<Integer> ids, boolean activate) {
        // Here the checkbox follows the SearchSettingsStore, while at build time it follows the
        // PoiManager.
        offlineCheck.setChecked(mapSource.isEnabled());
        downloadPanel.reload();
    }
}
