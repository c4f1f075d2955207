/*
 * Turns tree nodes of a map list into list entries and decides which commands each entry offers.
 * The constructor builds one command chain in a MapCollection, flagged by whether any map
 * descriptors are found, and keeps it for the builder's life. buildItem wraps a node with a label
 * image from buildLabel and a command array from commandsFor. commandsFor gives special nodes no
 * commands and nodes without a map the group default. Every other node gets one of three chain
 * lists, chosen from its map descriptor.
 */
package app.maps2;

import app.core.BackgroundStyle;
import app.core.TextUtils2;

import app.core2.IconLoader;

import app.ui.ListItemData;
import app.ui.SpacerItem;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor2;

import maps.MapCollection;
import maps.MapType;


import tree.TreeNode;

import app.ui3.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import shared.onyx.lang.StringTable;

public class MapMenuBuilder {
    final Command baseCommand = AppController.cmdSelect;
    final Command selectCommand = new Command(StringTable.selection, 4, 2);
    final Command updateMapsCommand = new Command(StringTable.updateMaps, Command.ITEM, 3);
    /**
     * Declared as Command but built as a SpacerItem, as are clearCacheCommand and
     * removeGroupCommand.
     */
    final Command deleteMapCommand = new SpacerItem(StringTable.deleteMap);
    final Command clearCacheCommand = new SpacerItem(StringTable.clearCache);
    final Command addToGroupCommand = new Command(StringTable.addToGroup, Command.ITEM, 9);
    final Command removeFromGroupCommand = new Command(StringTable.removeFromGroup, Command.ITEM, 10);
    final Command removeGroupCommand = new SpacerItem(StringTable.removeGroup);
    final Command prescalingCommand;
    final Command cancelCommand;
    final Command quickCommand;
    final Command infoCommand;
    final Command mapCommand;
    final Command garlenixCommand;
    final Command tabbedCommand;
    /**
     * Offered for nodes that carry no map; it holds only the remove-group command.
     */
    private Command[] defaultCommands;
    /**
     * Command chain per map type, built once in the constructor and queried by commandsForTarget.
     */
    private MapCollection menuBuilder;

    public MapMenuBuilder() {
        prescalingCommand = new Command(StringTable.mapPrescaling, Command.ITEM, 11);
        cancelCommand = new Command(StringTable.closeMap, 1, 7);
        quickCommand = new Command(StringTable.asQuickCommand, 1, 8);
        infoCommand = new Command(StringTable.information, Command.ITEM, 12);
        mapCommand = new Command(StringTable.usedVersion, Command.ITEM, 12);
        garlenixCommand = new Command(StringTable.mapKey, Command.ITEM, 12);
        // Used as the entry's icon, not as a menu command, for nodes whose item is set and which
        // contain it.
        tabbedCommand = new Command("Tabbed", Command.ITEM, 0);
        defaultCommands = new Command[]{removeGroupCommand};

        // The chain is built against the maps known at construction time; maps added later are not
        // reflected until a new builder is made.
        // Restricted commands are offered only when net map descriptors exist; a failed scan
        // counts as none.
        boolean hasMaps;
        try {
            hasMaps = MapDescriptors.getInstance().getMaps().length > 0;
        } catch (Exception e) {
            hasMaps = false;
        }
        MapCollection builder = new MapCollection(hasMaps);
        // Each add call returns the chain, so the result is reassigned, and commands are
        // registered in the order of these calls.
        builder = builder.add(infoCommand, MapType.AllMaps)
                .add(mapCommand, MapType.AllMaps)
                .addEntries(deleteMapCommand, MapType.OfflineMaps, MapType.GarlenixNetMaps)
                .addEntries(clearCacheCommand, MapType.NetMaps, MapType.GarlenixNetMaps)
                .add(addToGroupCommand, MapType.AllMaps)
                .add(removeFromGroupCommand, MapType.AllMaps)
                .add(quickCommand, MapType.AllMaps)
                .add(garlenixCommand, MapType.GarlenixNetMaps)
                .restrictNext();
        // Prescaling is the only command added after restrictNext().
        builder = builder.add(prescalingCommand, MapType.AllMaps);
        this.menuBuilder = builder;
    }

    /**
     * Returns an empty array for special nodes, the shared default array for nodes without a map,
     * and otherwise the list for the node's map.
     */
    private Command[] commandsFor(TreeNode selection) {
        if (selection.isSpecial()) {
            return new Command[0];
        }
        if (selection.item == null) {
            return defaultCommandList();
        }
        return commandsForTarget(selection.item);
    }

    private Command[] commandsForTarget(final MapDescriptor2 descriptor) {
        // Checked before the type bit, so an AtlasMap gets the garlenix list even when its type
        // would mark it as net.
        if (descriptor instanceof AtlasMap) {
            return menuBuilder.garlenixNetMaps();
        }
        // Bit 4 of the type marks a net map: type 5 (binary 101) goes to netMaps, type 3 (binary
        // 011) to offlineMaps.
        boolean net = (descriptor.type & 4) != 0;
        if (net) {
            return menuBuilder.netMaps();
        }
        return menuBuilder.offlineMaps();
    }

    private Command[] defaultCommandList() {
        // The same array object is handed out on every call, not a copy.
        return defaultCommands;
    }

    ListItemData buildItem(TreeNode element) {
        // Empty nodes yield null, so callers must skip null entries.
        if (element.isEmpty()) {
            return null;
        }
        ListItemData item = new ListItemData(element.getName(), buildLabel(element, false, false), element.getTitle());
        item.priority = element.rank;
        // Priority comes from the node's rank, the command array from commandsFor, and the payload
        // is the node itself.
        item.icons = commandsFor(element);
        item.payload = element;

        if (element.item != null && element.containsItem()) {
            item.icon = this.tabbedCommand;
        }
        return item;
    }


    /**
     * A non-empty description is drawn as text in a small box on a white gradient. Otherwise a
     * stock map icon is picked from whether the node has children, is a placeholder or search
     * result, and contains its item. buildItem always passes false for both flags.
     */
    Image buildLabel(TreeNode node, boolean placeholder, boolean searchResult) {
        String description = node.getDescription();
        if (!TextUtils2.isNullOrEmpty(description)) {
            return IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, description);
        }
        return IconLoader.getMapIcon(node.children.size() > 0, placeholder, searchResult, node.containsItem());
    }


}
