/*
 * Shows the store's current folder as a list and lets the user open, delete, rename or clear
 * entries. refreshItems rebuilds every row from store.getEntries() and adds an UP row when the
 * current folder is not the root. Each row's payload holds the Entry it stands for. commandAction
 * reads that payload to decide what to do and calls refreshItems after each change, so the list
 * mirrors the store. The form closes when the user chooses select or opens a non-folder entry.
 */
package app.history;

import app.core.AppLog;
import app.core2.IconLoader;
import app.geo.CoordinateFormat;
import app.icons.ActivityDisplay;
import app.icons.TourSummaries;
import app.tour2.TrackInfo;
import app.track4.DetailFormatter;
import app.ui.ListItemData;
import app.ui.Visualisation;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.VisualisedList;

import shared.onyx.lang.StringTable;

/**
 * Lists the entries of an EntryStore and allows to select one
 */
public class FolderBrowserForm extends VisualisedList implements CommandListener {
    /**
     * This command deletes the selected item; the next one clears the whole
     * current folder.
     */
    private final Command deleteCommand = new Command(StringTable.delete, Command.ITEM, 1);
    private final Command clearAllCommand = new Command(StringTable.clearAll, Command.ITEM, 2);
    /**
     * Attached only to folder rows in folderItem, not added in setup, so it reaches commandAction
     * through a folder row.
     */
    private final Command renameCommand = new Command(StringTable.rename, Command.ITEM, 3);
    private EntryStore store;

    public FolderBrowserForm(EntryStore store, Visualisation vLook) {
        super(StringTable.history, vLook);
        this.store = store;
        setup();
    }

    /**
     * On OK with a non-null label the folder is renamed and re-added. The store then moves it to
     * the top of its list and writes the file, and the list is rebuilt.
     */
    private void renameFolder(final FolderEntry f) {
        new BaseScreen(StringTable.renameTitle, StringTable.newName, f.getName()) {
            @Override
            public void commandAction(Command cmdItem, Displayable scr) {
                if (cmdItem == BaseScreen.OK_COMMAND) {
                    String s = getLabel();
                    if (s != null) {
                        f.setName(s);
                        store.addEntry(f); // serializes
                        refreshItems();
                    }
                    close();
                }
            }
        }.showEffect(null);
    }

    /**
     * Row text counts direct children: 1 child gives "1 " plus the singular word, 3 give "3 " plus
     * the plural.
     */
    private ListItemData folderItem(FolderEntry entry) {
        Image icon = IconLoader.getIcon("directory.svg");
        int kids = entry.getChildren().size();
        String infostr = kids == 1 ? kids + " " + StringTable.entry : kids + " " + StringTable.entries;
        ListItemData item = new ListItemData(entry.getName(), icon,
                StringTable.folder + ", " + infostr, -1, true);
        item.icons = new Command[]{renameCommand};
        return item;
    }

    private ListItemData locationItem(LocationEntry entry) {
        ListItemData item = new ListItemData(entry.getName(), IconLoader.getIcon("wp.svg"),
                " " + CoordinateFormat.formatCoordinates(1, entry.getCoordinates()), -1, true);
        return item;
    }

    private ListItemData tourItem(TourEntry tEntry) {
        TrackInfo entry = tEntry.getTrackInfo();
        Image icon = ActivityDisplay.activityIcon(entry.gradeIndex, false);
        if (icon == null) icon = IconLoader.getIcon("wp.svg"); // substitute icon
        ListItemData item = new ListItemData(entry.trackId, icon, TourSummaries.formatSummary(entry),
                entry.altitudeClass + 1, true);
        return item;
    }

    private ListItemData trackItem(TrackEntry entry) {
        Image icon = IconLoader.getIcon("track.svg");
        if (icon == null) icon = IconLoader.getIcon("wp.svg"); // substitute icon
        DetailFormatter formatter = new DetailFormatter();
        String name = formatter.normalize(entry.getName());
        String path = formatter.localize(entry.getPath());
        ListItemData item = new ListItemData(name, icon, " " + path, -1, true);
        return item;
    }

    private void refreshItems() {
        clearItems();
        // The UP row's payload is a marker string, not an Entry, so delete and rename ignore it
        // and the default action sends the view back to the root.
        if (store.getCurrent() != store.getRoot()) {
            ListItemData item = new ListItemData("UP", IconLoader.getIcon("up.svg"),
                    StringTable.currentFolder + ": " + store.getCurrent().getName(), -1, true);
            item.payload = "GotoParentFolder";
            addItem(item); // 1st entry--goto parent
        }
        Entry[] all = store.getEntries();
        for (Entry entry : all) {
            if (entry.getName() == null || entry.getName().equals("null")) continue; // skip unnamed entries
            ListItemData item = null;
            // The checks run in order and a later match replaces an earlier one. A
            // LastLocationEntry is a LocationEntry and shows as a location row. Entries of any
            // other type get no row.
            if (entry instanceof LocationEntry) {
                item = locationItem((LocationEntry) entry);
            }
            if (entry instanceof TourEntry) {
                item = tourItem((TourEntry) entry);
            }
            if (entry instanceof TrackEntry) {
                item = trackItem((TrackEntry) entry);
            }
            if (entry instanceof FolderEntry) {
                item = folderItem((FolderEntry) entry);
            }
            if (item != null) {
                item.payload = entry;
                addItem(item);
            }
        }
    }

    private void setup() {
        refreshItems();
        addCommand(AppController.cmdSelect);
        addCommand(deleteCommand);
        addCommand(clearAllCommand);
        setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable scr) {
        try {
            // Select goes straight to dismiss2 without opening the highlighted entry.
            if (cmd == AppController.cmdSelect)
                dismiss2();
            else {
                if (cmd == deleteCommand) { // delete selected item
                    ListItemData li = getItemAt(getSelectedIndex());
                    // Only rows carrying an Entry can be removed; the UP row's String payload is
                    // skipped.
                    if (li != null && li.payload instanceof Entry) {
                        store.removeEntry((Entry) li.payload);
                        refreshItems();
                    }
                } else if (cmd == clearAllCommand) {
                    // Clearing happens only on the prompt's confirm command; any other answer
                    // leaves the folder unchanged.
                    AppActions.showPrompt(StringTable.question, StringTable.clearAll + "?", new CommandListener() {
                        public void commandAction(Command cmd, Displayable srcItem) {
                            if (cmd == AppActions.cmdConfirm) {
                                store.clear();
                                refreshItems();
                            }
                        }
                    });
                } else if (cmd == renameCommand) {
                    ListItemData li = getItemAt(getSelectedIndex());
                    if (li != null && li.payload instanceof FolderEntry)
                        renameFolder((FolderEntry) li.payload);
                } else {
                    // Any other command is treated as activating the selected row.
                    ListItemData li = getItemAt(getSelectedIndex());
                    if (li != null && li.payload != null) {
                        // The reference check matches the same literal string that refreshItems
                        // set as the payload.
                        if (li.payload == "GotoParentFolder") { // special case <UP>
                            store.setCurrent(store.getRoot());
                            refreshItems();
                            return;
                        }
                        if (li.payload instanceof Entry) {
                            Entry entry = (Entry) li.payload;
                            // Folders are entered rather than opened, and the form stays open to
                            // show their contents.
                            if (entry.isFolder()) {
                                store.setCurrent((FolderEntry) entry);
                                refreshItems();
                                return;
                            }
                            // An entry that throws while opening is dropped from the store, and
                            // the form still closes.
                            try {
                                entry.open();
                            } catch (Exception ex) {
                                store.removeEntry(entry);
                            }
                        }
                    }
                    dismiss2();
                }
            }
        } catch (Exception ex) {
            // A failure while handling any command is only logged, not passed on to the caller.
            AppLog.logError(ex.getMessage(), ex);
        }
    }


}
