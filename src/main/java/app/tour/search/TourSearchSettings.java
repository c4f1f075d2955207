/*
 * Coordinates the four tour search groups with a SearchSettingsStore. A change in any group
 * rebuilds a full SearchCriteria through readSettings and stores it. applySettings pushes stored
 * criteria into every group under the applying flag, so that push is not saved back. addGroupsTo
 * attaches the groups to a form and then loads the stored values into them.
 */
package app.tour.search;

import app.core.AppLog;
import app.core2.AppRoot;
import app.event.ChangeListener;
import app.icons.SearchCriteria;
import location.nav.SearchSettingsStore;

import javax.microedition.lcdui.Form;

public class TourSearchSettings implements ChangeListener<Object> {
    private TourSourcesGroup sourcesGroup;
    private TourTypesGroup basicTypesGroup;
    private TourTypesGroup extendedTypesGroup;
    private TourFilterGroup filterGroup;
    private SearchSettingsStore listener;
    /**
     * True while applySettings runs; it is cleared in a finally block, so an exception still
     * resets it.
     */
    private boolean applying;

    public TourSearchSettings(SearchSettingsStore listener, boolean extended, boolean collapsed) {
        this.listener = listener;

        // build controls groups
        sourcesGroup = new TourSourcesGroup(this);
        sourcesGroup.setCollapsed(false);
        basicTypesGroup = new TourTypesGroup(false, this);
        // Only the sources group and the basic types group get an explicit collapse state.
        basicTypesGroup.setCollapsed(collapsed);
        extendedTypesGroup = new TourTypesGroup(true, this);
        filterGroup = new TourFilterGroup(extended, this);

        // add config store
        try {
            // Each group has its own persistence key; a failure is logged and construction
            // continues, and groups after the failing call get no persistence.
            sourcesGroup.setPersistence("toursearchsettings.toursources", AppRoot.getInstance());
            basicTypesGroup.setPersistence("toursearchsettings.basictypes", AppRoot.getInstance());
            extendedTypesGroup.setPersistence("toursearchsettings.extendedtypes", AppRoot.getInstance());
            filterGroup.setPersistence("toursearchsettings.filter", AppRoot.getInstance());
        } catch (Exception e) {
            AppLog.logErrorTrace("TourSearchSettings " + e.getMessage(), e);
        }
    }

    @Override
    public void onChanged(Object sender) {
        // notify listeners
        if (listener != null && !applying) {
            listener.setSettings(readSettings());
        }
    }

    public void addGroupsTo(Form screen) {
        // The groups appear on the form in this order, with sources last.
        basicTypesGroup.attachTo(screen);
        extendedTypesGroup.attachTo(screen);
        filterGroup.attachTo(screen);
        sourcesGroup.attachTo(screen);

        // apply initial settings
        if (listener != null) {
            applySettings(listener.getSettings());
        }
    }

    public void applySettings(SearchCriteria settings) {
        try {
            applying = true;
            sourcesGroup.setSettings(settings.source);
            basicTypesGroup.setSelection(settings.types);
            // Both type groups receive the same list, and each one checks only the types it
            // contains.
            extendedTypesGroup.setSelection(settings.types);
            filterGroup.applySettings(settings);
        } finally {
            applying = false;
        }
    }

    public SearchCriteria readSettings() {
        SearchCriteria settings = new SearchCriteria();
        settings.source = sourcesGroup.getSettings();
        settings.types = basicTypesGroup.getSelection();
        // Types from the extended group are appended after the basic ones.
        settings.types.addAll(extendedTypesGroup.getSelection());
        filterGroup.collectSettings(settings);
        return settings;
    }

    public void reload() {
        // apply settings
        if (listener != null) {
            applySettings(listener.getSettings());
        }
    }
}
