/*
 * Tab panel that gathers five pages for maps, overlay layers, POIs, tours and 3D settings, each
 * with an icon and possibly a title. The MENU_STYLE setting decides whether a tab's label is drawn
 * into its icon on a white gradient or shown as the tab title over a plain blue icon. selectLayers
 * passes the current selection and operations to the pages, and the layers page closes the sheet
 * once its work is finished.
 */
package app.maps2;

import app.core.BackgroundStyle;
import app.core.NamedTask;
import app.core.ObjectList;
import app.core2.IconLoader;
import app.core2.VersionInfo;
import app.filters.CategoryFilterDialog;
import app.overlay4.OverlayFilesForm;
import settings.AppSettings;
import app.ui2.TabEntry;
import app.ui2.TabPanel;
import app.ui3.AppController;
import javax.microedition.lcdui.Image;
import ui.menu.AbstractMenuCommand;
import fendelor.apps.common.OperationForm;

import shared.onyx.lang.StringTable;

public class LayerMenu extends TabPanel {

    private MapManagerScreen mapPage;
    private CategoryFilterDialog waypointPage;
    private MapSettingsScreen trackPage;
    private OperationForm settingsPage;
    private OverlayFilesForm layersPage;

    public LayerMenu(MapManagerScreen mapPage, CategoryFilterDialog waypointPage, MapSettingsScreen trackPage, OperationForm settingsPage){
        this.mapPage = mapPage;
        this.waypointPage = waypointPage;
        this.trackPage = trackPage;
        this.settingsPage = settingsPage;
        final LayerMenu self = this;
        // The layers page is built here rather than passed in, so that it can dismiss the
        // surrounding sheet through self when it finishes.
        this.layersPage = new OverlayFilesForm(){
            @Override
            protected void onFinished() {
                self.dismissSheet(true);
            }
        };
        // Tabs are added in this order, so their positions run 0 to 4 from maps to 3D settings.
        addTab(new TabEntry(titleOrNull(StringTable.mapsLabel), loadIcon("map.svg", StringTable.mapsLabel), mapPage));
        addTab(new TabEntry(titleOrNull(StringTable.layer), loadIcon("map_layers.svg", StringTable.layer), layersPage));
        addTab(new TabEntry(titleOrNull(StringTable.pois), loadIcon("wp.svg", StringTable.pois), waypointPage));
        addTab(new TabEntry(titleOrNull(StringTable.tours), loadIcon("track.svg", StringTable.tours), trackPage));
        addTab(new TabEntry(titleOrNull(StringTable.threeDLabel), loadIcon("settings3d.svg", StringTable.threeDLabel), settingsPage));
        setTopOffset(0);
        this.setTitle(VersionInfo.getEditionName());
    }

    /**
     * When MENU_STYLE is on, the label is drawn into the wide box icon, which is sized from the
     * panel's expanded and collapsed heights.
     */
    private Image loadIcon(String name, String label){
        String lbl = AppSettings.MENU_STYLE.isEnabled() ? label : null;
        return IconLoader.loadIcon(IconLoader.theme.boxWide.withSize(getExpandedHeight(), getCollapsedHeight()).withTitle(lbl),
                AppSettings.MENU_STYLE.isEnabled() ? BackgroundStyle.PRESET_WHITE_GRADIENT : BackgroundStyle.PRESET_BLUE_PLAIN, name);
    }

    private String titleOrNull(String title){
        // Returns null when MENU_STYLE is on, because the label is then already inside the icon.
        return AppSettings.MENU_STYLE.isEnabled() ? null : title;
    }

    public void openLayerSwitchDialog() {
        // The dismissal runs as a named task on the UI thread, so this method can be called from
        // any thread.
        AppController.runOnUi(new NamedTask("LayerSwitchDialog") {
            @Override
            protected void perform() {
                LayerMenu.this.dismiss2();
            }
        });
    }

    public void selectLayers(AbstractMenuCommand[] operations, LayerProvider container, ObjectList<Integer> selection, boolean currentActive) {
        // The maps page reloads from index 0. The Runnable refreshes its item states and reloads
        // the layers page; the other three pages below are updated directly in this call.
        this.mapPage.loadMapsAsync(0, new Runnable() {
            @Override
            public void run() {
                mapPage.updateItemStates();
                layersPage.reload();
            }
        });
        waypointPage.setSelection(selection, currentActive);
        trackPage.refreshState(selection, currentActive);
        settingsPage.updateOperations(operations, container);
    }

}
