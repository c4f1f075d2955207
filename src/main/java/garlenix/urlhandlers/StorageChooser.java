/*
 * Shows a list of writable storage roots and reports one choice through a callback. The
 * constructor drops read-only roots, adds one item per remaining root with the FilePath as
 * payload, and sets a listener. Back reports null, the per-item info command shows the root's
 * path, and select or any other command reports the highlighted root. Labels name internal,
 * app-internal or SD storage, with a size or an "old" marker; show displays the list.
 */
package garlenix.urlhandlers;

import app.core.ObjectList;
import app.core.ValueConsumer;
import app.core2.FilePath;
import app.core2.IconLoader;
import app.ui.ListItemData;
import app.ui.Visualisation;
import app.ui3.AppActions;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedList;

import settings.AppSettings;

import shared.onyx.lang.StringTable;

public class StorageChooser {

    /**
     * MIDP command types: 2 is BACK, 4 is OK, 5 is HELP; the third argument is the priority.
     */
    public static Command backCommand = new Command(StringTable.back, 2, 0x1);
    public static Command selectCommand = new Command("Select", 4, 0x2);
    public static Command infoCommand = new Command("?", 5, 0x3);
    private final VisualisedList form;
    private final ValueConsumer<FilePath> callback;
    private final boolean hasExtraRoots;

    public StorageChooser(FilePath[] storages, String selectedPath, ValueConsumer<FilePath> callback, boolean hasExtraRoots) {
        this.callback = callback;
        this.hasExtraRoots = hasExtraRoots;
        this.form = new VisualisedList(StringTable.chooseMapDirectory, Visualisation.NONE);
        this.form.addCommand(backCommand);
        this.form.setDefaultCommand(selectCommand);
        this.form.setKeepAlive(true);
        // Read-only roots are removed here, so list positions follow the filtered entries;
        // selection therefore reads each item's payload, not an array index.
        ObjectList<FilePath> storages1 = filterAvailable(storages);
        form.setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable view) {
                if (command == backCommand) {
                    // The visualisation is reset before reporting on back and select, but not for
                    // the info command, which leaves the list open.
                    form.resetVisualisation();
                    callback.apply(null);
                } else if (command == infoCommand) {
                    openFolder(selectedStorage());
                } else {
                    form.resetVisualisation();
                    callback.apply(selectedStorage());
                }
            }
        });
        appendItems(storages1, selectedPath);
    }

    private ListItemData buildItem(FilePath storage, boolean selected) {
        String label = labelFor(storage);
        // With extra roots the current entry gets the "old" marker and no size; otherwise a length
        // above 1,000,000,000 shows whole units by integer division, e.g. 64,500,000,000 gives "
        // (64GB) ", while exactly 1,000,000,000 shows none.
        if (this.hasExtraRoots && selected) {
            label = label + " (" + StringTable.old + ")";
        } else if (storage.length > 1000000000) {
            label = label + " (" + (storage.length / 1000000000) + "GB) ";
        }
        ListItemData item = new ListItemData(label, IconLoader.getIconCached("directory.svg", selected));
        item.payload = storage;
        // The info command is attached as the item's icon, which routes to openFolder for that
        // item.
        item.icons = new Command[]{infoCommand};
        return item;
    }

    private void appendItems(ObjectList<FilePath> storages, String selectedPath) {
        for (FilePath storage : storages) {
            // An entry is marked only on an exact appPath match; a null selectedPath marks none.
            boolean selected = selectedPath != null && selectedPath.equals(storage.appPath);
            this.form.addItem(buildItem(storage, selected));
        }
    }

    private FilePath selectedStorage() {
        // Reads the payload of the highlighted item, which is the FilePath stored in buildItem.
        ListItemData data = form.getItemAt(form.getSelectedIndex());
        FilePath folder = (FilePath) data.payload;
        return folder;
    }

    private void openFolder(FilePath item) {
        AppActions.showAlert(StringTable.information, item.path);
    }

    private String labelFor(FilePath storage) {
        // The internal flag wins; otherwise paths containing "storage/emulated/0" count as
        // internal, split by whether they are app-specific, and all other paths are labelled as SD
        // card.
        if (storage.internal) {
            return StringTable.internalStorage;
        }
        if (storage.path.contains("storage/emulated/0")) {
            return AppSettings.isAppSpecificPath(storage.path) ? StringTable.internalAppStorage : StringTable.internalStorage;
        }
        return StringTable.sdCard;
    }

    private static ObjectList<FilePath> filterAvailable(FilePath[] storages) {
        ObjectList<FilePath> result = new ObjectList<>();
        for (FilePath storage : storages) {
            if (!storage.readOnly) {
                result.add(storage);
            }
        }
        return result;
    }

    public void show() {
        form.showEffect(null);
    }

}
