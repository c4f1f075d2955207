/*
 * Dialog that hands a history folder to the caller through onFolderChosen. The constructor builds
 * a name field and a choice list filled by updateChoices. OK resolves the choice: a typed name
 * creates a folder in the store, otherwise the selected row is mapped to a folder through the
 * entries list, whose indices match the choice rows.
 */
package app.history;

import app.core.ObjectList;

import app.ui.Visualisation;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

/**
 * choose/create a History folder
 */
public abstract class FolderPickerForm extends VisualisedForm {
    /**
     * Parallel to folderList: index 0 is the root, followed by the folders in store order.
     */
    private ObjectList<Entry> entries = new ObjectList<>();
    private TextField nameField;
    private ChoiceGroup folderList;

    public FolderPickerForm(final EntryStore store) {
        super(StringTable.favorites, Visualisation.NONE);
        Command cmdCancel = new Command(StringTable.cancel, 2, 0);
        final Command cmdOK = new Command(StringTable.ok, 4, 0);
        addCommand(cmdOK);
        addCommand(cmdCancel);

        nameField = new TextField(StringTable.newFolder, "", 35, 1);
        append(nameField);

        folderList = new ChoiceGroup(StringTable.existingFolder, 4, new String[0], new Image[0]);
        append(folderList);
        updateChoices(store, folderList);

        setCommandListener(new CommandListener() {
            public void commandAction(Command item, Displayable widget) {
                // Cancel and OK both close the form; only OK reports a folder, and that folder may
                // be null.
                if (item == cmdOK) {
                    FolderEntry folder = resolveSelection(store);
                    onFolderChosen(folder);
                }
                close();
            }
        });
    }

    private void updateChoices(EntryStore store, ChoiceGroup folderList) {
        FolderEntry[] folders = store.getFolders();
        FolderEntry defaultV = store.getCurrent();
        int defaultIdx = -1;
        folderList.append(store.getRoot().getName(), null);
        entries.add(store.getRoot());
        for (FolderEntry folder : folders) {
            // Read before the add, so it equals the new row's index. If the current folder is the
            // root, no row is preselected.
            if (folder == defaultV) defaultIdx = entries.size();
            folderList.append(folder.getName(), null);
            entries.add(folder);
        }
        if (defaultIdx >= 0) folderList.setSelectedIndex(defaultIdx, true);
    }

    private FolderEntry resolveSelection(final EntryStore store) {
        FolderEntry folder = null;
        String from_edit = nameField.getString().trim();
        // A typed name wins over the list. Adding it to the store merges and replaces any folder
        // with that name, so typing an existing name reuses that folder's entries.
        if (from_edit.length() > 0) {
            folder = new FolderEntry(from_edit);
            store.addEntry(folder);
        } else {
            int index = folderList.getSelectedIndex();
            if (index < 0 || index >= entries.size()) return null;
            folder = (FolderEntry) entries.elementAt(index);
        }
        return folder;
    }

    protected abstract void onFolderChosen(FolderEntry folder);
}
