/*
 * Attaches six commands to the host's map view and keeps a table that maps each open-map menu item
 * to a map name or alias. Three commands open the map assigned to their item, and three reopen the
 * track view's current map as a 2D, 3D or vector view. loadCommands reads the table from the
 * "map.commands" property. onResult changes an entry and saveCommands writes the whole table back.
 */
package app.map4;

import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Plugin;
import app.core.StringMap;
import app.ui.PropertyStore;
import shared.onyx.lang.StringTable;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ResultCallback;

/* Registers three map commands, each opening the map assigned to it; the assignments
   are stored under "map.commands". */
public class MapCommandHandler
        implements ResultCallback {
    /**
     * Keys are "openmap" plus the menu item id, and values are map names or aliases. It is filled
     * by loadCommands and updated by onResult.
     */
    private StringMap commands;

    private PropertyStore settings;

    private AppHost app;

    public MapCommandHandler(AppHost map, PropertyStore store) {
        this.app = map;
        this.settings = store;
        try {
            map.getMapView().attach(createCommand(MenuItem2.OPEN_MAP1));
            map.getMapView().attach(createCommand(MenuItem2.OPEN_MAP2));
            map.getMapView().attach(createCommand(MenuItem2.OPEN_MAP3));
            map.getMapView().attach(createViewCommand(MenuItem2.MAP_2D_VIEW, MapView.MapType.MAP_TYPE_2D));
            map.getMapView().attach(createViewCommand(MenuItem2.MAP_3D_VIEW, MapView.MapType.MAP_TYPE_3D));
            map.getMapView().attach(createViewCommand(MenuItem2.VECTOR_MAP_VIEW, MapView.MapType.MAP_TYPE_VT));
            // This runs only after all six attachments succeed. If one throws, the catch logs it
            // and commands stays null.
            loadCommands();
        } catch (Exception ex) {
            AppLog.logErrorTrace("Registering Map Command failed " + ex.getMessage(), ex);
        }
    }


    private Plugin createCommand(final MenuItem2 item) {
        return (new AbstractMenuCommand(item, CommandCategory.NORMAL) {

            @Override
            public Object execute(CommandContext context, Plugin settings) throws Exception {
                openAssignedMap(item);
                return null;
            }

        });
    }

    /* Shows the open map in the view of the given type (2D, 3D or vector street view). */
    private Plugin createViewCommand(final MenuItem2 item, final MapView.MapType type) {
        return (new AbstractMenuCommand(item, CommandCategory.NORMAL) {

            @Override
            public Object execute(CommandContext context, Plugin settings) throws Exception {
                // Reopens the map currently in the track view with the chosen view type. A false
                // return becomes an exception with the localized failure text.
                if (!app.openMap(app.getTrackView().getMap(), null, type))
                    throw new Exception(StringTable.mapOpenFailed);
                return null;
            }

        });
    }

    private void loadCommands() {
        String value = settings.getProperty2("map.commands");
        if (value != null) {
            commands = new StringMap(value);
        } else {
            commands = new StringMap();
        }
    }

    private void openAssignedMap(MenuItem2 mapItem) throws Exception {
        // For example, an item with id 2 reads key "openmap2". A missing or empty value raises
        // quickOpenNoMap, and a name that cannot be resolved raises the not-found exception.
        String nickName = commands.getString("openmap" + mapItem.getId());
        if (nickName != null && nickName.length() > 0) {
            MapDescriptor2 descriptor = OfflineMap.findMapByNameOrAlias(nickName);
            if (descriptor == null)
                throw new Exception("openAssignedMap mapNickname not found '" + nickName + "'!");
            if (!this.app.openMap(descriptor, null, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR))
                throw new Exception("OpenMap '" + descriptor + "' failed!");
        } else {
            throw new Exception(StringTable.quickOpenNoMap);
        }
    }

    private void saveCommands() {
        // The null check covers the case where loading never ran because registration failed.
        if (this.commands != null)
            this.settings.setProperty("map.commands", this.commands.toString());
    }

    @Override
    public void onResult(MenuItem2 menuItem, String mapNick) {
        // Replaces any earlier assignment for the same item, then persists the whole table as one
        // string.
        this.commands.put("openmap" + menuItem.getId(), mapNick);
        saveCommands();
    }
}
