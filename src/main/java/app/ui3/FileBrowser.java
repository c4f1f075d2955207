/*
 * Shows a directory listing in a ModalDialog and turns command presses into file operations. The
 * constructor stores the start path, the option bits and the saved sort mode. displayList rebuilds
 * the command sets and runs populateList in a task; populateList fills the rows with a parent
 * link, any extra entries, then sorted directories and filtered files, or with drive roots when
 * the path is empty or only the file URL prefix. commandAction sends each press through
 * dispatchCommand to navigation, sorting, root management or the per-entry handlers. Delete,
 * rename, paste and new folder do their file work in tasks and then call refreshList to rebuild
 * the view.
 */
package app.ui3;

import app.core.AppLog;
import app.core.MessageException;
import app.core.OrderMode;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core2.IconLoader;
import app.core2.LightThread;
import app.core2.StorageDirs;
import app.core2.AppRoot;
import app.io.FileList;
import app.io.FileJob;
import app.io.Resource;
import app.io.SortOrder;
import lombok.SneakyThrows;
import app.storage.RootRegistry;
import app.ui.SpacerItem;
import fendelor.apps.common.AppContext;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import shared.onyx.lang.StringTable;

/**
   File browser dialog listing drives, directories and files, with optional
   delete, rename, copy/cut/paste and new folder commands.
*/
public abstract class FileBrowser implements CommandListener
{
    /**
     * This is the same object as AppController.cmdSelect. dispatchCommand compares commands by
     * identity, so that command ends the browser through onCancel.
     */
    private static final Command cancelCommand = AppController.cmdSelect;

    /**
     * displayList registers this as the list's default command, so activating a row reaches
     * openItem through dispatchCommand.
     */
    private static final Command selectCommand  = new Command(StringTable.selection, 0x4, 2);
    /**
     * It is still matched by identity in dispatchCommand, like the plain Command instances.
     */
    private static final Command deleteCommand  = new SpacerItem(StringTable.delete);
    /**
     * In the lcdui Command constructor the second argument is the type and the third the priority.
     * Type 8 is ITEM, which binds the command to the selected row. Type 1, used for paste and the
     * root and folder commands, is SCREEN.
     */
    private static final Command renameCommand  = new Command(StringTable.rename, 0x8, 12);
    private static final Command copyCommand = new Command(StringTable.copy, 0x8, 13);
    private static final Command cutCommand = new Command(StringTable.cut, 0x8, 14);
    private static final Command pasteCommand = new Command(StringTable.paste, 0x1, 15);
    private static final Command addRootCommand = new Command("Root hinzufügen", 0x1, 16);
    private static final Command removeAllRootsCommand = new Command("Alle Roots entfernen", 0x1, 17);
    private static final Command newFolderCommand = new Command(StringTable.newFolder, 0x1, 99);

    /**
     * Recreated on every sort change with the label of the mode that comes next. The field must
     * hold the instance that is currently added, because dispatchCommand matches it by identity.
     */
    private Command nextOrderCommand;
    private Command ascendingCommand;
    /**
     * Created lazily by displayList and reused afterwards. populateList, dispatchCommand and the
     * sort updaters dereference it, so displayList(true, ...) has to run before any of them.
     */
    private ModalDialog list = null;
    private String currentPath = null;
    /**
     * populateList shows extraEntries only while currentPath still equals this start path.
     */
    private String initialPath = null;
    private boolean loadOnStart = true;
    /**
     * reloadDirectory sets loadCancelled, joins the old thread and then clears the flag before
     * starting a new load. The flag is volatile so the loading thread sees the change.
     */
    private LightThread loadThread = null;
    private volatile boolean loadCancelled = false;
    // bit flags: 0x1 browse directories, 0x2 delete, 0x4 copy/cut/paste, 0x10 rename and new folder, 0x20 choose a directory
    private int options = 0;
    private String[] extensionFilter = null;
    /**
     * Written by openItem just before onFileSelected is called.
     */
    private String selectedFile = null;
    private Command[] customCommands;
    private String title;
    private OrderMode sortMode;
    private String[] extraEntries;
    Localizer mapper;
    /**
     * Always refers to this instance, so calls through self behave exactly like direct calls on
     * this.
     */
    private FileBrowser self = this;
    /**
     * Both arrays are rebuilt in displayList from the option bits and the clipboard state, and are
     * attached to each directory or file row.
     */
    private Command[] directoryCommands;
    private Command[] fileCommands;
    private Command[] parentCommands;
    /**
     * Set only by copy or cut on a file row. displayList offers pasteCommand only while this is
     * non-null.
     */
    private FileEntry clipboardEntry = null;
    // when set, the source is deleted after it was pasted
    private boolean clipboardCut = false;

    /**
     * Delegates with no Localizer and no custom commands.
     */
    public FileBrowser(String title, String path, int options, String[] extensionFilter)
    {
        this(title, path, options, extensionFilter, null,null);
    }
        /**
         * The payload attached to every list row; dispatchCommand gets it back through getResult.
         * For a parent row the path is the directory being shown. Drive rows and parent rows carry
         * a null displayName.
         */
        static class FileEntry
        {
            // 1 = parent link, 2 = directory, 3 = file
            public int fileType;
            public String path;
            public String displayName;

            public FileEntry(int fileType, String path, String displayName)
            {
                this.fileType= fileType;
                this.path = path;
                this.displayName = displayName;
            }
        }

        private void pasteEntry(FileEntry toEntry) {
            String targetPath;
            if (toEntry != null && toEntry.fileType == 2) {
                targetPath = FileJob.joinPath(toEntry.path, clipboardEntry.displayName);
            }
            else {
                targetPath = FileJob.joinPath(currentPath, clipboardEntry.displayName);
            }

            if (clipboardEntry != null && clipboardEntry.path != null) {
                // The comparison ignores letter case on both paths; when they match, nothing is
                // copied or deleted.
                if (targetPath.equalsIgnoreCase(clipboardEntry.path)) {
                    AppLog.logNotice(StringTable.sourceTargetIdentical);
                    return;
                }

                // The anonymous listener captures the target path through this final copy.
                final String targetPath_ = targetPath;
                // On confirm the copy runs in a task. For a cut, the source is deleted and the
                // clipboard cleared afterwards; if copyFile throws, the delete is not reached. Any
                // other command only rebuilds the list.
                CommandListener confirmListener = new CommandListener() {
                    @Override
                    public void commandAction(Command command, Displayable source) {
                        if (command == AppActions.cmdConfirm) {
                            TaskExecutor.runDefault(new Task() {
                                @Override
                                public void onInit() {
                                    FileJob.copyFile(FileBrowser.this.clipboardEntry.path, targetPath_);
                                    if (FileBrowser.this.clipboardCut) {
                                        deleteFile(FileBrowser.this.clipboardEntry.path);
                                        FileBrowser.this.clipboardEntry = null;
                                        FileBrowser.this.clipboardCut = false;
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (this.error == null) {
                                        self.refreshList(true);
                                    } else {
                                        AppLog.logError(StringTable.err0038Paste, this.error);
                                    }
                                }
                            });
                        } else {
                            self.refreshList(true);
                        }
                    }
                };

                // The overwrite prompt appears only when StorageDirs.isValidMapDir accepts the
                // target. Otherwise the listener is called directly with cmdConfirm and a null
                // source, so the paste starts with no question.
                if (StorageDirs.isValidMapDir(targetPath)) {
                    String mapDirUiName = AppContext.getApplication().rewrite(targetPath);
                    String prompt = TextUtils2.fillTemplate(StringTable.fileExistsOverwrite, new String[]{mapDirUiName});
                    AppActions.showPrompt(StringTable.question, prompt, confirmListener);
                } else {
                    confirmListener.commandAction(AppActions.cmdConfirm, null);
                }
            }
        }

    /**
     * Counts the nulls first and returns the same array when there are none. Otherwise it copies
     * the non-null commands in their order. For example, {delete, null, copy, cut, null} gives s=2
     * and a new array {delete, copy, cut}.
     */
    private static Command[] filterNulls(Command[] items)
    {
        int s = 0;

        for (int i = 0; i < items.length; i++)
        {
            if (items[i] == null)
            {
                s++;
            }
        }

        if (s == 0)
        {
            return items;
        }

        Command[] k = new Command[items.length - s];
        s = 0;

        for (int i = 0; i < items.length; i++)
        {
            Command var = items[i];

            if (var != null)
            {
                k[s++] = var;
            }
        }

        return k;
    }

    public FileBrowser(String title, String path, int options, String[] allowedExtensions, Localizer mapper, Command[] customCommands)
    {
        this.title = title;

        if (!path.endsWith("/"))
        {
            path = path + "/";
        }

        this.currentPath = path;
        this.initialPath = currentPath;
        this.options = options;
        this.extensionFilter = allowedExtensions;
        this.mapper = mapper;
        this.customCommands = customCommands;
        OrderMode defaultMode = SortOrder.byDate.withDescending(false);

        try
        {
            this.sortMode = SortOrder.fromName(AppRoot.getInstance().getPropertyOr("FileDialog.OrderBy", defaultMode.serialize()));
        }
        catch (Exception e)
        {
            AppLog.logErrorTrace("FileDialog.mOrderMode", e);
            this.sortMode = defaultMode;
        }
    }

    /**
     * Splits the display name, normalized by the mapper if there is one, into a stem and an
     * extension. The dialog edits only the stem, and RenameTask adds the extension back.
     */
    private void showRenameDialog(FileEntry item) {
        String element = item.displayName;
        if (this.mapper != null) {
            element = this.mapper.normalize(element);
        }

        String extension = FileJob.extension(element);
        String withoutExtension = FileJob.stripExtension(element);

        BaseScreen renameDialog = new RenameDialog(this, StringTable.renameTitle, StringTable.newName, withoutExtension, item, extension);
        renameDialog.showEffect(null);
    }

        /**
         * onInit reads the typed name and does nothing when it is null. Otherwise it applies
         * mapper.formatWith with the original display name and appends the extension unless the
         * name already ends with it, ignoring case. With extension ".gpx", "Tour" becomes
         * "Tour.gpx" while "Tour.GPX" stays unchanged. Then it calls renameFile.
         */
        private static class RenameTask extends Task {
            final RenameDialog dialog;
            final BaseScreen input;

            RenameTask(RenameDialog dialog, BaseScreen input) {
                this.dialog = dialog;
                this.input = input;
            }

            @Override
            public void onInit() {
                String newName = this.input.getLabel();
                if (newName != null) {
                    if (this.dialog.browser.mapper != null) {
                        newName = this.dialog.browser.mapper.formatWith(newName, this.dialog.entry.displayName);
                    }

                    if (!newName.toLowerCase().endsWith(this.dialog.extension.toLowerCase())) {
                        newName = newName + this.dialog.extension;
                    }

                    this.dialog.browser.renameFile(this.dialog.entry.path, newName);
                }

            }

            @Override
            public void onComplete() {
                if (this.error == null) {
                    this.dialog.browser.self.refreshList(true);
                } else {
                    AppLog.logError(StringTable.err0039Rename, this.error);
                }

            }
        }

        /**
         * cmdSelect acts as dismissal and only shows the existing list again through
         * refreshList(false). Every other command starts a RenameTask with the typed text.
         */
        private static class RenameDialog extends BaseScreen {
            final FileBrowser browser;
            final FileEntry entry;
            final String extension;

            RenameDialog(FileBrowser fileBrowser, String title, String label, String value, FileEntry item, String extension) {
                super(title, label, value);
                this.browser = fileBrowser;
                this.entry = item;
                this.extension = extension;
            }

            @Override
            public void commandAction(Command cmd, Displayable source) {
                BaseScreen input = (BaseScreen)source;
                if (cmd == AppController.cmdSelect) {
                    this.browser.self.refreshList(false);
                } else {
                    TaskExecutor.runDefault(new RenameTask(this, input));
                }

            }
        }

    /**
     * Directory rows descend only when option bit 0x1 is set, and file rows always go to
     * onFileSelected. A parent row cuts its path back to the previous slash. Exceptions are logged
     * and not rethrown.
     */
    private void openItem(FileEntry item)
        {
            try
            {
                switch (item.fileType)
                {
                    case 2:

                        if ((this.options & 1) != 0)
                        {
                            currentPath = item.path;
                            refreshList(true);
                        }

                        break;
                    case 3:

                        onFileSelected(selectedFile= item.path);

                        break;
                    case 1:

                        if ((this.options & 1) != 0)
                        {
                            String e = item.path;

                            int i = e.lastIndexOf('/', e.length() - 2);

                            if (i != -1)
                            {
                                currentPath = e.substring(0, i + 1);
                                refreshList(true);
                            }
                            else
                            {
                                AppLog.logErrorLine("Parent: load null!");
                            }
                        }

                        break;
                }
            }
            catch (Exception e)
            {
                AppLog.logErrorTrace("onItemSelected", e);
            }
        }

        /**
         * true rebuilds and repopulates the list; false only shows the existing list again.
         */
        final void refreshList(boolean left)
        {
            displayList(left, -1);
        }

        /**
         * A selectIndex of -1 keeps the row selected before the rebuild. When activate is false,
         * an existing list is shown as it is, and nothing happens if no list exists yet. The rows
         * are filled in a task, and the list is shown only when that task reports no error.
         */
        final void displayList(boolean activate, final int selectIndex)
        {
            if (activate)
            {
                if (title == null)
                {
                    title = StringTable.explorer;
                }

                int selectedIndex = selectIndex;

                // The selection is read before clearItems so that it survives the rebuild.
                if (list != null && selectIndex == -1)
                {
                    selectedIndex = list.getSelectedIndex();
                }

                if (list == null)
                {
                    list = new ModalDialog(title, 227);
                }
                else
                {
                    list.clearItems();
                }

                // With false, both updaters only replace the sort commands on the list; they do
                // not resort or reload.
                updateNextOrderModeCommand(false);
                updateAscendingCommand(false);
                list.addCommand(cancelCommand);

                directoryCommands = filterNulls(new Command[]{
                                                                   (options & 0x2) != 0 ? deleteCommand : null,
                                                                   (options & 0x10) != 0 ? renameCommand : null,
                                                                   (options & 0x04) != 0 ? copyCommand : null,
                                                                   (options & 0x04) != 0 ? cutCommand : null,
                                                                   (options & 0x04) != 0 && clipboardEntry != null ? pasteCommand : null });

                // Custom commands come first in the file rows' command set, followed by the
                // built-in ones that pass the option checks.
                fileCommands = filterNulls(concatCommands(customCommands,
                                                          new Command[]{
                                                              (options & 0x2) != 0 ? deleteCommand : null,
                                                              (options & 0x10) != 0 ? renameCommand : null,
                                                              (options & 0x04) != 0 ? copyCommand : null,
                                                              (options & 0x04) != 0 ? cutCommand : null,
                                                              (options & 0x04) != 0 && clipboardEntry != null ? pasteCommand : null }));

                if ((options & 0x10) != 0)
                {
                    list.addCommand(newFolderCommand);
                }

                list.setDefaultCommand(selectCommand);
                list.setCommandListener(this);
                final int indexToSelect = selectedIndex;
                // populateList runs inside the task, while its clearItems call is posted to the UI
                // thread.
                TaskExecutor.runDefault(new Task()
                                        {
                                            @Override
                                            public void onInit()
                                            {
                                                populateList(indexToSelect);
                                            }

                                            @Override
                                            public void onComplete()
                                            {
                                                if (error == null)
                                                {
                                                    AppController.getPlatform().setCurrent(list);

                                                    // Selection is restored only for an index above 0
                                                    // that still exists after the reload, so row 0 is
                                                    // never set explicitly.
                                                    if (indexToSelect > 0 && list.size() > indexToSelect)
                                                    {
                                                        list.setSelectedIndex(indexToSelect, true);
                                                    }
                                                }
                                                else
                                                {
                                                    AppLog.logError("File Error", error);
                                                }
                                            }
                                        });
            }
            else if (list != null)
            {
                AppController.getPlatform().setCurrent(list);
            }
        }

        /**
         * When one array is null the other is returned without copying. Otherwise a new array
         * holds existingCommands first; 2 custom plus 5 built-in commands give length 7 with the
         * custom ones at indexes 0 and 1.
         */
        private static Command[] concatCommands(Command[] existingCommands, Command[] newCommands)
        {
            if (newCommands == null)
            {
                return existingCommands;
            }
            else if (existingCommands == null)
            {
                return newCommands;
            }

            Command[] commands = new Command[existingCommands.length + newCommands.length];

            for (int i = 0; i < existingCommands.length; i++)
            {
                commands[i] = existingCommands[i];
            }

            for (int i = 0; i < newCommands.length; i++)
            {
                commands[existingCommands.length + i] = newCommands[i];
            }

            return commands;
        }

    /**
     * With update set, the direction is flipped and stored in "FileDialog.OrderBy", and the rows
     * are reloaded on a background thread. In every case the command is replaced by one whose
     * label names the current direction: ascending while the mode is not descending. Errors are
     * logged and swallowed.
     */
    private void updateAscendingCommand(boolean update) {
        try {
            if (this.ascendingCommand != null) {
                this.list.removeCommand(this.ascendingCommand);
            }

            if (update) {
                this.sortMode = this.sortMode.withDescending(!this.sortMode.isDescending());
                AppRoot.getInstance().setString("FileDialog.OrderBy", this.sortMode.serialize());
                this.list.clearItems();
                this.reloadDirectory();
            }

            this.ascendingCommand = new Command(!this.sortMode.isDescending() ? shared.onyx.langjava.StringTable.ascending : shared.onyx.langjava.StringTable.descending, 1, 16);
            this.list.addCommand(this.ascendingCommand);
        } catch (Exception e) {
            AppLog.logErrorTrace("#updateAscendingCommand", e);
        }
    }

    /**
     * The label names the mode that SortOrder.next gives after the current one. On update, the
     * browser switches to that mode with the same direction, stores it and reloads. The recursive
     * call with false then swaps the just-added command for one naming the following mode: if
     * next(A)=B and next(B)=C, pressing "B" selects B and relabels the command "C".
     */
    private void updateNextOrderModeCommand(boolean update) {
        try {
            if (this.nextOrderCommand != null) {
                this.list.removeCommand(this.nextOrderCommand);
            }

            OrderMode nextMode = SortOrder.next(this.sortMode);
            this.nextOrderCommand = new Command(nextMode.getName(), 1, 17);
            this.list.addCommand(this.nextOrderCommand);
            if (update) {
                this.sortMode = nextMode.withDescending(this.sortMode.isDescending());
                AppRoot.getInstance().setString("FileDialog.OrderBy", this.sortMode.serialize());
                this.list.clearItems();
                this.reloadDirectory();
                this.updateNextOrderModeCommand(false);
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("#updateNextOrderModeCommand", e);
        }
    }

        // checks that the root is writable before storing it
        private static void addAdditionalRoot(String root)
        {
            // The outer catch logs any failure while reading or writing the property without
            // rethrowing it.
            try
            {
                try
                {
                    // Creates and deletes a probe directory under the root. Any exception logs the
                    // root and returns without storing anything.
                    String testFile = FileJob.joinPath(root, "testdir");

                    FileJob.createDirectory(testFile);
                    FileJob.delete(testFile);
                }
                catch (Exception e)
                {
                    AppLog.logError("Auf \"" + root + "\" kann nicht geschrieben werden!", e);

                    return;
                }

                // All roots live in one property, each followed by '@'. The duplicate check is a
                // substring test on the whole stored string.
                String roots = AppRoot.getInstance().getProperty("AdditionalRoots");

                if (roots != null)
                {
                    if (roots.contains(root))
                    {
                        return;
                    }
                }

                roots = (roots != null ? roots : "") + (root) + "@";
                AppRoot.getInstance().setString("AdditionalRoots", roots);
            }
            catch (Exception e)
            {
                AppLog.logErrorTrace("cleanAdditionalRoots", e);
            }
        }

        /**
         * Overwrites the property with an empty string; failures are only logged.
         */
        private static void clearAdditionalRoots()
        {
            try
            {
                String emptyRoots = "";
                AppRoot.getInstance().setString("AdditionalRoots", emptyRoots);
            }
            catch (Exception e)
            {
                AppLog.logErrorTrace("cleanAdditionalRoots", e);
            }
        }

    /**
     * List-wide commands are matched first by identity. Every other command needs the payload of
     * the selected row to be a FileEntry, and otherwise it is ignored. Copy and cut accept only
     * file rows and log a notice for directories. A custom command fires only for rows of type 3,
     * which also covers the directory-choice row and the extra entries.
     */
    private void dispatchCommand(Command command, Displayable widget) {
        int index = this.list.getSelectedIndex();
        if (command == cancelCommand) {
            this.onCancel();
        } else if (command == this.nextOrderCommand) {
            this.updateNextOrderModeCommand(true);
        } else if (command == this.ascendingCommand) {
            this.updateAscendingCommand(true);
        } else if (command == removeAllRootsCommand) {
            clearAdditionalRoots();
            this.list.clearItems();
            this.reloadDirectory();
        } else if (command == addRootCommand) {
            BaseScreen rootScreen = new BaseScreen("Root hinzufügen", "Pfad", "", 255, 0) {
                @Override
                public void commandAction(Command command, Displayable widget) {
                    String path = ((BaseScreen)widget).getLabel();

                    this.close();
                    if (command != AppController.cmdSelect) {
                        if (!path.startsWith("file:")) {
                            path = "file:///" + path;
                        }

                        FileBrowser.addAdditionalRoot(path);
                        FileBrowser.this.list.clearItems();
                        FileBrowser.this.reloadDirectory();
                    }

                }
            };
            rootScreen.showEffect(null);
        } else if (command == newFolderCommand) {
            this.createFolder();
        } else {
            Object item = this.list.getResult(index);
            if (item instanceof FileEntry) {
                FileEntry element = (FileEntry)item;
                if (command == selectCommand) {
                    this.openItem(element);
                } else if (command == deleteCommand) {
                    this.confirmDelete(element);
                } else if (command == copyCommand || command == cutCommand) {
                    boolean cut = command == cutCommand;
                    if (element.fileType == 2) {
                        AppLog.logNotice(StringTable.err0037DirectoryUnsupported);
                    } else if (element.fileType == 3) {
                        this.clipboardEntry = element;
                        this.clipboardCut = cut;
                        // The rebuild is needed so that the command sets now include pasteCommand.
                        this.refreshList(true);
                    }
                } else if (command == pasteCommand) {
                    this.pasteEntry(element);
                } else if (command == renameCommand) {
                    this.showRenameDialog(element);
                } else if (this.customCommands != null) {
                    for(int i = 0; i < this.customCommands.length; ++i) {
                        if (command == this.customCommands[i] && element.fileType == 3) {
                            this.onCustomCommand(command, element.path);
                        }
                    }
                }

            }
        }
    }

    private void createFolder() {
        BaseScreen dialog = new BaseScreen(StringTable.createDirectory, StringTable.name, "") {
            @Override
            public void commandAction(Command command, Displayable widget) {
                final BaseScreen input = (BaseScreen)widget;
                if (command == AppController.cmdSelect) {
                    self.refreshList(false);
                } else {
                    TaskExecutor.runDefault(new Task() {
                        @Override
                        public void onInit() {
                            String directoryName = input.getLabel();
                            if (directoryName != null) {
                                FileJob.createDirectory(FileBrowser.this.currentPath + directoryName + "/");
                            }

                        }

                        @Override
                        public void onComplete() {
                            if (this.error == null) {
                                FileBrowser.this.self.refreshList(true);
                            } else {
                                AppLog.logError(StringTable.err0035CreateDirectory, this.error);
                            }

                        }
                    });
                }

            }
        };
        dialog.showEffect(null);
    }

    /**
     * Only directory and file rows get a confirmation prompt; a parent row is ignored. The name is
     * normalized by the mapper before it is put into the prompt template.
     */
    private void confirmDelete(FileEntry item) {
        String element = item.displayName;
        if (this.mapper != null) {
            element = this.mapper.normalize(element);
        }

        if (item.fileType == 2 || item.fileType == 3) {
            AppActions.showPrompt(StringTable.question, TextUtils2.fillTemplate(StringTable.confirmDeleteItem, new String[]{element}), new DeleteListener(this, item));
        }

    }

        /**
         * Only the filename is lowercased, so a filter matches only through its lower-case form:
         * ".gpx" matches "Tour.GPX". A null filter accepts everything and an empty array accepts
         * nothing.
         */
        private boolean matchesFilter(String filename)
        {
            if (extensionFilter == null)
            {
                return true;
            }

            for (int j = 0; j < extensionFilter.length; j++)
            {
                if (filename.toLowerCase().endsWith(extensionFilter[j]))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * 64 is the character code of '@', the separator that addAdditionalRoot appends. A missing
         * property or any failure gives an empty array.
         */
        private static String[] getAdditionalRoots()
        {
            try
            {
                String a = AppRoot.getInstance().getProperty("AdditionalRoots");

                if (a != null)
                {
                    return TextUtils2.split(a, 64, 99);
                }
                else
                {
                    return new String[0];
                }
            }
            catch (Exception e)
            {
                AppLog.logErrorTrace("getAdditionalRoots", e);

                return new String[0];
            }
        }

        /**
         * The suffix test is case-sensitive; ".trk" and ".gpx" share the track icon and everything
         * else gets the generic file icon.
         */
        private Image iconFor(String path)
        {
            if (path.endsWith(".trk"))
            {
                return IconLoader.getIcon("track.svg");
            }
            else if (path.endsWith(".gpx"))
            {
                return IconLoader.getIcon("track.svg");
            }
            else
            {
                return IconLoader.getIcon("file.svg");
            }
        }

        /**
         * Signals any running load to stop and waits for it, then clears the flag so the new load
         * is not cancelled at once. The new thread calls populateList(0). An exception from join
         * is ignored.
         */
        private void reloadDirectory()
        {
            if (loadThread != null)
            {
                loadCancelled = true;

                if (loadThread.isAlive())
                {
                    try
                    {
                        loadThread.join();
                    }
                    catch (Exception e)
                    {
                    }
                }

                loadCancelled = false;
            }

            loadThread = new LightThread("loadDirAsync: " + currentPath, true)
            {
                @Override
                public void doWork()
                {
                    populateList(0);
                }
            };

            loadThread.start();
        }

        /**
         * It is synchronized on the browser, so a task-started load and a thread-started load
         * never fill the list at the same time. Failures are logged and rethrown as a
         * MessageException carrying the directory; SneakyThrows lets checked exceptions pass
         * without being declared.
         */
        @SneakyThrows
        private synchronized void populateList(int selectIndex)
        {
            // The method works from this snapshot even if currentPath changes during the load.
            String dir = currentPath;
            int length;

            try
            {
                // Queued like the rows that showDialog adds, so a second run clears after the first
                // run's rows.
                AppController.runOnUi(new Runnable()
                {
                    public void run()
                    {
                        list.clearItems();
                    }
                });
                // The root commands are removed on every load and added back only in the drive
                // view below.
                list.removeCommand(addRootCommand);
                list.removeCommand(removeAllRootsCommand);

                // A null or empty path, or just the file URL prefix, shows the drive list instead
                // of a directory.
                if (dir != null && !dir.equals("file:///") && !dir.equals("file://") && dir.length() != 0)
                {
                    if ((options & 0x01) != 0)
                    {
                        // The parent row carries the current directory as its path, and openItem
                        // derives the parent from it.
                        list.showDialog("..", IconLoader.getIcon("up.svg"), new FileEntry(1, dir, null), false, null, parentCommands);
                    }

                    boolean selectDir = (options & 0x20) != 0;

                    if (selectDir)
                    {
                        // In directory-choice mode (bit 0x20) this row is a file-type entry whose
                        // path is the directory itself, so choosing it reaches onFileSelected with
                        // that directory. Plain files are skipped below.
                        list.showDialog("Verzeichnis wählen \"" + dir + "\"", IconLoader.getIcon("dummy.svg"), new FileEntry(3, dir, dir), true, mapper, null);
                    }

                    if (extraEntries != null && initialPath.equals(currentPath))
                    {
                        for (int k = 0; k < extraEntries.length; k++)
                        {
                            String e = extraEntries[k];

                            list.showDialog(e, iconFor(e), new FileEntry(3, e, e), true, mapper, null);
                        }
                    }

                    FileList fileList = new FileList(0, new String[]{dir}, 1);
                    FileList.Entry[] files = fileList.getIncluded().sortedEntries(sortMode);

                    length = files.length;

                    for (int i = 0; i < length; i++)
                    {
                        FileList.Entry file = files[i];

                        if (file.directory)
                        {
                            if ((options & 0x01) == 0)
                            {
                                continue;
                            }

                            String key = file.getKey();
                            // Directories whose name contains a dot are not listed.
                            if (key.contains("."))
                            {
                                continue;
                            }

                            list.showDialog(key, IconLoader.getIcon("directory.svg"), new FileEntry(2, file.getUrl(), file.getKey()), true, null, directoryCommands);
                        }
                        else
                        {
                            if (selectDir)
                            {
                                continue;
                            }

                            if (!matchesFilter(file.getKey()))
                            {
                                continue;
                            }

                            list.showDialog(file.getKey(), iconFor(file.getKey()), new FileEntry(3, file.getUrl(), file.getKey()), true, mapper, fileCommands);
                        }

                        // Only reached after a row has been added, because each continue above
                        // skips this check.
                        if (loadCancelled)
                        {
                            return;
                        }
                    }

                }
                else
                {
                    list.addCommand(addRootCommand);
                    list.addCommand(removeAllRootsCommand);

                    addDrives();
                }
            }
            catch (Exception e)
            {
                AppLog.logErrorTrace("loadDirSync() ", e);
                e.printStackTrace();
                throw new MessageException(StringTable.err0042OpenDirectory, dir);
            }

        }


        private void addDrives()
        {
            Enumeration<Resource> roots = RootRegistry.getRoots();

            while (roots.hasMoreElements())
            {
                String root = roots.nextElement().toString();

                list.showDialog(root,
                                IconLoader.getIcon("drive.png"),
                                new FileEntry(2, "file:///" + root, null),
                                false, null, null);
            }

            String[] additionalRoots = getAdditionalRoots();

            for (int j = 0; j < additionalRoots.length; j++)
            {
                String root = additionalRoots[j];

                if (root.trim().length() > 8)
                {
                    // The trailing slash keeps the row's path in the form the rest of the browser
                    // expects.
                    if (!root.endsWith("/"))
                    {
                        root = root + "/";
                    }

                    list.showDialog(root.substring(8), IconLoader.getIcon("drive.png"),
                                    new FileEntry(2, root, null), false, null, null);
                }
            }

        }

        /**
         * Called from dispatchCommand with the path of a row of type 3 when one of the custom
         * commands is pressed.
         */
        public abstract void onCustomCommand(Command command, String selectedFile);

    /**
     * Renames by copying to the new name in the same parent and then deleting the source through
     * deleteFile. The comparison ignores case, so "a.gpx" to "A.gpx" only logs and returns.
     */
    protected void renameFile(String path, String naming)
        {
            String parentPath = FileJob.parentPath(path);
            String newPath = FileJob.joinPath(parentPath, naming);

            if (newPath.equalsIgnoreCase(path))
            {
                AppLog.logErrorLine("Rename name is not different " + naming);

                return;
            }

            FileJob.copyFile(path, newPath);
            deleteFile(path);
        }

        /**
         * Takes effect on the next population, and only while the initial path is shown.
         */
        public void setExtraEntries(String[] entries)
        {
            extraEntries = entries;
        }

        public void reload()
        {
            refreshList(true);
        }

    /**
     * Any exception from dispatching is logged as a notice with the command's label and message
     * and is not rethrown.
     */
    @Override
    public void commandAction(final Command command, final Displayable widget) {
        try {
            this.dispatchCommand(command, widget);
        } catch (Exception e) {
            AppLog.logNotice("Error executing command '" + command.getLabel() + "' e:'" + e.getMessage() + "'");
        }

    }

        /**
         * Delete, rename and a cut-paste all remove files through this overridable method.
         */
        protected void deleteFile(String path)
        {
            FileJob.delete(path);
        }

        public abstract void onFileSelected(String path);

        public abstract void onCancel();

    /**
     * After a successful delete the list is rebuilt with the selection one row up. For example,
     * deleting row 5 selects row 4, while deleting row 1 gives index 0, which displayList does not
     * apply.
     */
    private static class DeleteTask extends Task {
        final DeleteListener listener;

        DeleteTask(DeleteListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInit() {
            this.listener.browser.deleteFile(this.listener.entry.path);
        }

        @Override
        public void onComplete() {
            if (this.error == null) {
                if (this.listener.browser.list != null) {
                    this.listener.browser.self.displayList(true, this.listener.browser.list.getSelectedIndex() - 1);
                } else {
                    this.listener.browser.self.refreshList(true);
                }
            } else {
                AppLog.logError(StringTable.err0034DeleteFile, this.error);
            }

        }
    }

    /**
     * Attached to the delete prompt. Confirming runs a DeleteTask, and any other command only
     * rebuilds the list.
     */
    private static class DeleteListener implements CommandListener {
        final FileBrowser browser;
        final FileEntry entry;

        DeleteListener(FileBrowser fileBrowser, FileEntry item) {
            this.browser = fileBrowser;
            this.entry = item;
        }

        @Override
        public void commandAction(Command command, Displayable source) {
            if (command == AppActions.cmdConfirm) {
                TaskExecutor.runDefault(new DeleteTask(this));
            } else {
                this.browser.self.refreshList(true);
            }

        }
    }
}
