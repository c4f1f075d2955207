/*
 * Collapsible group with three checkboxes tied to one SearchOptions object: network search,
 * offline search and map package search. Each toggle writes its flag into that object and notifies
 * the listener unless updating is set. setSettings swaps in another object and refreshes the boxes
 * from it.
 */
package app.tour.search;

import app.event.ChangeListener;
import app.search.SearchOptions;
import app.ui.CheckItem;
import app.ui.ExpandableGroup;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import shared.onyx.lang.StringTable;

public class TourSourcesGroup extends ExpandableGroup {
    private CheckItem primaryFilter; // network
    private CheckItem secondaryFilter; // local
    private CheckItem tertiaryFilter; // package
    private ChangeListener<Object> listener;
    /**
     * getSettings returns this object itself, so later toggles also change any SearchCriteria that
     * holds it.
     */
    private SearchOptions settings;
    /**
     * Raised while the boxes are built or refreshed from settings, so those changes are not
     * reported.
     */
    private boolean updating;

    public TourSourcesGroup(ChangeListener<Object> listener) {
        super(StringTable.sourceLabel, new Item[0]);
        this.listener = listener;

        settings = new SearchOptions();

        buildFilters();
    }

    private void refreshFilters() {
        // Copes with a null settings object and with boxes not yet built; in those cases nothing
        // changes.
        if (settings != null) {
            if (primaryFilter != null) {
                primaryFilter.setChecked(settings.isSearchOnline());
            }
            if (secondaryFilter != null) {
                secondaryFilter.setChecked(settings.isSearchOffline());
            }
            if (tertiaryFilter != null) {
                tertiaryFilter.setChecked(settings.isSearchPk2());
            }
        }
    }

    private void buildFilters() {
        updating = true;

        primaryFilter = new CheckItem(StringTable.onlineSearchNetwork) {
            protected void onActivated() {
                settings.setSearchOnline(isChecked());
                if (listener != null && !updating) {
                    listener.onChanged(null);
                }
            }
        };
        append(primaryFilter);

        secondaryFilter = new CheckItem(StringTable.localSearchOffline) {
            protected void onActivated() {
                settings.setSearchOffline(isChecked());
                if (listener != null && !updating) {
                    listener.onChanged(null);
                }
            }
        };
        append(secondaryFilter);

        tertiaryFilter = new CheckItem(StringTable.inMapPackage) {
            protected void onActivated() {
                settings.setSearchPk2(isChecked());
                if (listener != null && !updating) {
                    listener.onChanged(null);
                }
            }
        };
        append(tertiaryFilter);

        updating = false;
    }

    public void attachTo(Form screen) {
        super.attachTo(screen);

        // The refresh runs after attaching so the boxes show the current settings; updating keeps
        // it silent.
        updating = true;
        refreshFilters();
        updating = false;
    }

    public SearchOptions getSettings() {
        return settings;
    }

    public void setSettings(SearchOptions settings) {
        // Does not raise updating itself; TourSearchSettings calls this under its own applying
        // flag.
        this.settings = settings;
        refreshFilters();
    }
}
