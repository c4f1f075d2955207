/*
 * A plugin that lets the user choose overlay files on a check-item form and shows warnings for the
 * overlays at the current position. load stores the host and a static instance, then adds a menu
 * row that opens the form, a map command that toggles overlay display, and a location listener.
 * unload clears both statics, and the handlers that use the instance look it up afresh each time,
 * so they do nothing after unload. The form lists enabled maps from OfflineMap.listMaps(1) and
 * supported files from the host's overlays directory. It pre-checks the files OverlayManager
 * currently uses and leaves confirming and syncing to OverlayMenuListener.
 */
package app.overlay;

import java.util.Hashtable;

import app.airspace.SourceRegistry;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.Applicable;
import app.core.MenuItem2;
import app.core.ObjectList;
import app.core.Tristate;
import app.event.ChangeListener;
import app.geo2.Coordinate;
import app.io.FileList;
import app.license.ContentLicense;
import app.license.LicenseService;
import app.maps2.OverlayManager;
import app.menu2.ItemListener;
import app.menu2.MenuItemDef;
import app.plugin.Plugin;
import app.ui.CheckItem;
import app.ui3.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import overlay2.HeightRange;

import shared.onyx.lang.StringTable;

import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class OverlayMenu implements Plugin {
    private static AppHost host;
    private static OverlayMenu instance;

    /**
     * A shared command instance; OverlayMenuListener recognizes a sync request by comparing
     * against this exact object.
     */
    public static Command SYNC_ITEM = new Command("Sync", 4, 2);

    /**
     * The screen shown before the form, which is restored when the user confirms a selection.
     */
    Displayable menuHandle;
    /**
     * Set by a sync screen when it is hidden, so the next confirmation re-applies overlays even if
     * the selection is unchanged. It is cleared each time the form opens.
     */
    boolean dirty;

    /**
     * Checks exactly the items whose names appear in selected and unchecks all the others. A null
     * selection leaves the current check states as they are, and repeated names collapse into one
     * map key.
     */
    private static void applySelection(Form form, String[] selected) {

        if(selected == null) {
            return;
        }

        Hashtable map = new Hashtable();
        int n;
        Boolean selectedFlag;
        CheckItem checkItem;

        n = selected.length;

        for(int i = 0; i < n; ++i) {
            map.put(selected[i], Boolean.TRUE);
        }
        n = form.size();
        for(int i = 0; i < n; ++i) {
            Item item = form.get(i);

            if(item instanceof CheckItem) {
                checkItem = (CheckItem) item;
                selectedFlag = (Boolean) map.get(fileNameOf(checkItem));

                checkItem.setChecked((selectedFlag != null) && (selectedFlag.booleanValue() != false));
            }
        }
    }

    /**
     * Rebuilds the form from scratch. Map items carry their path as a String, while file items
     * carry the FileList.Entry itself; fileNameOf makes the two kinds comparable. An exception is
     * logged and can leave the form only partly filled.
     */
    final void fillOverlayFiles(Form form) {
        try {
            form.deleteAll();

            MapDescriptor2[] list = OfflineMap.listMaps(1);
            int n = list.length;
            for(int i = 0; i < n; ++i) {
                MapDescriptor2 descriptor = list[i];
                if(descriptor.isEnabled()) {
                    form.append(new CheckItem(descriptor.getSubtitle(), descriptor.getPath()));
                }
            }

            String homeDir = host.getDirectory("overlays");

            FileList fileList = new FileList(1, new String[]{homeDir});
            FileList.Entry entry;
            int n2;
            n2 = fileList.size();
            for(int i = 0; i < n2; ++i) {
                entry = fileList.entryAt(i);
                // Skips entries marked as excluded, as well as names that SourceRegistry does not
                // support.
                if (entry.isExcluded())
                    continue;
                String name = entry.getKey();
                if (!SourceRegistry.isSupported(name))
                    continue;
                form.append(new CheckItem(name, entry));
            }
            // Runs after both loops so that the current OverlayManager selection applies to map
            // items and file items alike.
            applySelection(form, OverlayManager.getInstance().getOverlayFiles());
        } catch (Exception e) {
            AppLog.logErrorTrace("#fillOverlayFilesToForm", e);
        }
    }

    /**
     * Returns the entry key for file items and the stored string for map items. The same name is
     * used both to match the current selection and to build the result.
     */
    private static String fileNameOf(CheckItem o) {
        Object data = o.data;
        return data instanceof FileList.Entry ? ((FileList.Entry)data).getKey() : (String)data;
    }

    /**
     * Collects the names of checked items in form order; if nothing is checked, the array is
     * empty.
     */
    static String[] selectedFiles(Form form) {
        ObjectList<String> result = new ObjectList<String>();
        boolean isCheckItem;
        int n = form.size();
        for(int i = 0; i < n; ++i) {
            Item item = form.get(i);
            if (item instanceof CheckItem) {
                isCheckItem = true;
            } else {
                isCheckItem = false;
            }
            if (isCheckItem) {
                CheckItem checkItem = (CheckItem) item;
                if (checkItem.isChecked()) {
                    result.append(fileNameOf(checkItem));
                }
            }
        }
        return (String[]) result.toArray(new String[result.size()]);

    }

    /**
     * Saves the current screen in menuHandle before putting up the form, so confirming can return
     * to it. With update set, it fires the sync command at once, as if the user had chosen it.
     */
    private void showMenu(boolean update, final Applicable callback) {
        try {
            dirty = false;

            final Form form = new Form(StringTable.overlays);

            fillOverlayFiles(form);

            form.addCommand(AppController.cmdSelect);
            form.addCommand(SYNC_ITEM);
            CommandListener listener = new OverlayMenuListener(this, form, callback);
            form.setCommandListener(listener);

            menuHandle = AppController.getPlatform().getCurrent();
            AppController.getPlatform().setCurrent(form);
            if (update)
                listener.commandAction(SYNC_ITEM, null);
        } catch (Exception e) {
            AppLog.logError("#Overlay.onMenuItemSelected() failed!", e);
        }
    }

    /**
     * Moves to the UI thread and checks the instance again there, because the plugin may unload in
     * between. If the menu cannot be opened, the callback is applied at once; otherwise it goes on
     * to the sync screen.
     */
    public static void open(final Applicable callback) {
        if (instance != null)
            AppController.runOnUi(new Runnable() {
                @Override
                public void run() {
                    OverlayMenu oly = instance;
                    if (oly != null)
                        oly.showMenu(true, callback);
                    else if (callback != null)
                        callback.apply();
                }
            });
        else if (callback != null)
            callback.apply();
    }

    /**
     * Records whether a warning marker was last shown, so the marker is cleared only once after
     * the position leaves every overlay range.
     */
    private boolean hasWarning;

    /**
     * Joins the description of each height range found at the position into one marker text,
     * separated by "<br>" lines. When none are found after a warning, it calls addWaypoint(null,
     * 1) once and resets the flag.
     */
    private void showWarnings(AppHost host, Coordinate position) {
        final ObjectList<HeightRange> list = new ObjectList<>();
        OverlayManager.getInstance().queryItems(position, list);
        if (list.size() > 0) {
            StringBuilder buf = new StringBuilder();
            for (HeightRange range : list) {
                if (buf.length() > 0) {
                    buf.append("<br>\n");
                }
                range.inRange(position.getAltitude());
                buf.append("* ").append(range.describe());
                AppLog.writeLog(" ovl: "+range);
            }
            host.getMapController().addMarker(buf.toString(), 1, false);
            hasWarning = true;
        } else if (hasWarning) {
            host.getMapController().addWaypoint(null, 1);
            hasWarning = false;
        }
    }

    @Override
    public void unload(AppHost app) {
        // The handlers registered in load stay attached; after this they find no instance and do
        // nothing, apart from the visibility toggle, which does not use the instance.
        host = null;
        instance = null;
    }

    @Override
    public ContentLicense getRequirement() {
        return LicenseService.SUB_LICENSE_10;
    }

    @Override
    public void load(final AppHost app) throws Exception {

        host = app;
        instance = new OverlayMenu();
        // The menu handler reads the static instance, which is null after unload.
        host.getMenus().getSecondaryTool().addRow(new MenuItemDef(MenuItem2.TRACK_INFO, new ItemListener() {
            @Override
            public void onAction(Object data) {
                OverlayMenu oly = instance;
                if (oly != null)
                    oly.showMenu(false, null);
            }
        }), true);

        // Each execution toggles overlay display and repaints, and the command reports the current
        // state as a tristate. Moving it into the NORMAL category forces overlays to be shown.
        host.getMapView().attach(new AbstractMenuCommand(MenuItem2.HIDE_MAP, CommandCategory.COMPACT) {
            @Override
            public Object execute(CommandContext context, app.core.Plugin input) {
                OverlayManager.getInstance().setShown(!OverlayManager.getInstance().isShown());
                AppContext.getApplication().getTrackView().repaint();
                return null;
            }

            @Override
            public Tristate getOptions() {
                return Tristate.of(OverlayManager.getInstance().isShown());
            }

            @Override
            public void setCategory(CommandCategory category) {
                super.setCategory(category);
                if (category == CommandCategory.NORMAL) {
                    OverlayManager.getInstance().setShown(true);
                    AppContext.getApplication().getTrackView().repaint();
                }
            }
        });

        // On each position change, warnings are evaluated again for the new coordinate, using the
        // host captured when the plugin loaded.
        app.getLocations().addListener(new ChangeListener<Coordinate>() {
            @Override
            public void onChanged(Coordinate pos) {
                OverlayMenu oly = instance;
                if (oly != null)
                    oly.showWarnings(app, pos);
            }
        });

    }

    @Override
    public String getName() {
        return "Overlay";
    }

    public String toString() {
        return getName();
    }

}
