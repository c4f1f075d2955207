/*
 * Shows the items of a download source as checkable rows and downloads the checked ones in
 * background tasks. Items are fetched again through TaskExecutor on each showEffect call; items
 * already on disk appear pre-checked with a delete button beside them. The download command counts
 * the checked rows, opens a DownloadProgressScreen for each and runs one DownloadTask per item.
 * All the tasks share one counter array, so the completion message is shown only when the
 * successes reach the total.
 */
package app.download;

import app.core.AppLog;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.menu.PointerEvent;
import app.poi4.PoiManager;
import app.ui.ConfirmItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.Visualisation;
import app.ui3.AppController;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

public class DownloadListScreen extends VisualisedForm implements CommandListener {
    /**
     * Added next to the shared select command; commandAction tells the two apart by identity.
     */
    private final static Command downloadCommand = new Command(StringTable.download, 1, 2);

    private DownloadSource source;
    /**
     * Filled by loadItems inside a task; form row i is built from items[i], and commandAction
     * relies on that pairing.
     */
    private DownloadItem[] items;

    public DownloadListScreen(DownloadSource source) {
        super(source.getName(), Visualisation.NONE);
        setTicker(null);
        this.source = source;

        addCommand(downloadCommand);
        addCommand(AppController.cmdSelect);
        setCommandListener(this);
    }

    /**
     * Downloaded items come back as a group of the row plus a delete button, so the list can hold
     * non-ChoiceGroup entries there.
     */
    private Item createItemRow(final DownloadItem item) {
        // Multiple-choice group with a single entry, so isSelected(0) is the row's checked state.
        ChoiceGroup row = new ChoiceGroup("", 2,
                new String[]{item.getDescription() + " (" +
                        formatSize(item.getSize()) + ")"}, null);

        // Downloaded files are shown checked and unhighlighted, and the returned row is then an
        // EntryGroup, so the download command skips it.
        if (item.isDownloaded()) {
            row.setSelectedIndex(0, true);
            row.setHighlight(false);

            final ConfirmItem deleteItem = new ConfirmItem("X", TextUtils2.fillTemplate(
                    StringTable.confirmDeleteItem, new String[]{item.getName()})) {
                @Override
                protected void onConfirmed() {
                    // After the file is removed the whole list is fetched again, so the row can
                    // come back as a plain unchecked choice.
                    PoiManager.getInstance().deleteFile(item.getPath(), new Runnable() {
                        @Override
                        public void run() {
                            loadItems();
                        }
                    });
                }
            };
            deleteItem.setColor(0xFFFF0800);

            // append delete item to row
            return new EntryGroup(new ItemEntry[]{
                    new ItemEntry(row, 200),
                    new ItemEntry(deleteItem, 1),
            });
        }

        return row;
    }

    /**
     * Uses decimal units and truncates to two decimals: 1,234,567 bytes is above one million,
     * 1.234567 * 100 truncates to 123, giving "1.23MB"; exactly 1,000,000 is not above the
     * threshold and prints as "1000.0KB".
     */
    private String formatSize(long num) {
        if (num > 1000 * 1000 * 1000) {
            return String.valueOf(((int) ((double) num / (1000 * 1000 * 1000) * 100.0)) / 100.0) + "GB";
        } else if (num > 1000 * 1000) {
            return String.valueOf(((int) ((double) num / (1000 * 1000) * 100.0)) / 100.0) + "MB";
        } else {
            return String.valueOf(((int) ((double) num / (1000) * 100.0)) / 100.0) + "KB";
        }
    }

    private void loadItems() {
        // The form is emptied before the task runs, so rows are rebuilt from scratch in the order
        // of the new items array.
        setTicker(new Ticker(StringTable.download + "..."));
        deleteAll();
        TaskExecutor.runDefault(new Task(){
            @Override
            public void onInit() {
                // Only the source lookup runs here; rows are built in onComplete after it returns.
                items = source.getItems();
            }

            @Override
            public void onComplete() {
                setTicker(null);
                // A source that fails or has no entries returns null; the screen then stays empty
                // and the error is only logged.
                if (items == null) {
                    AppLog.logError("Error no getDownloadableItems found!", error);
                } else {
                    // create items
                    for (int i = 0; i < items.length; i++) {
                        append(createItemRow(items[i]));
                    }
                }
            }
        });
    }

    @Override
    public void showEffect(PointerEvent e) {
        // The base effect runs first; the reload after it means each showing re-queries the
        // source, for example after a delete or a download.
        super.showEffect(e);

        // The items are loaded on every showEffect call, not once in the constructor.
        loadItems();
    }

    /**
     * Empty hook called by DownloadProgressListener when a progress report has enabled stats;
     * subclasses can override it.
     */
    protected void onItemDownloaded(DownloadItem item) {
    }

    @Override
    public void commandAction(Command itemLabel, Displayable screen) {
        try {
            if (itemLabel == AppController.cmdSelect) {
                // Select closes the screen without downloading anything.
                close();
            } else if (itemLabel == downloadCommand) {
                setTicker(null);
                // count selected items
                int itemCount = 0;
                // Only plain ChoiceGroup rows are counted; delete groups hold items already on disk.
                for (int i = 0; i < size(); i++) {
                    itemCount += (get(i) instanceof ChoiceGroup && ((ChoiceGroup) get(i)).isSelected(0)) ? 1 : 0;
                }
                // Shared by every DownloadTask started below: index 0 counts successful downloads
                // and index 1 holds the planned total; three checked rows give {0, 3}.
                final int counts[] = new int[]{0, itemCount};

                // With nothing checked, download behaves like select and closes the screen.
                if (itemCount == 0) {
                    close();
                } else {
                    // loop for all items
                    for (int i = 0; i < size(); i++) {
                        // EntryGroup rows hold files already on disk and are never downloaded
                        // again.
                        if (!(get(i) instanceof ChoiceGroup)) {
                            continue;
                        }
                        final ChoiceGroup item = (ChoiceGroup) get(i);

                        // check if item is checked
                        if (item.isSelected(0)) {
                            // Row index i matches items index i only while rows were appended in
                            // item order by loadItems.
                            final DownloadItem item2 = items[i];
                            final String fileName = item2.getName();
                            setTicker(null);
                            // Cleared and then set, so the ticker names the file being started;
                            // with several files it ends up showing the last one.
                            setTicker(new Ticker(StringTable.download + ": " + fileName));

                            // create and show download screen
                            DownloadProgressScreen screen2 = new DownloadProgressScreen(
                                    StringTable.download + ": " + fileName, item2);
                            // The progress screen is shown before its task starts so updates from
                            // the task land on a visible screen.
                            screen2.showEffect(null);

                            // One task per checked item, all receiving the same counts array.
                            TaskExecutor.runDefault(new DownloadTask(this, item2, screen2, counts));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while creating screens or starting tasks is logged and not rethrown.
            AppLog.logError("Error in download command", ex);
        }
    }
}
