/*
 * Lets the user move the app's working storage to another root and carries data across. A menu
 * item from createMenuItem starts chooseDirectory, which goes through pickStorage (collect roots,
 * auto-pick or show a StorageChooser) and confirmStorageChange (drop a pick of the folder already
 * in use, else ask yes/no). The result either switches the path at once or opens a copy or move
 * confirmation. Copy and move work runs in a Task through TaskExecutor: onInit does the file work
 * and keeps any failure, onComplete shows a restart notice built from it. The stored "maps_hash"
 * is cleared whenever a storage is taken.
 */
package garlenix.urlhandlers;

import app.core.AppLog;
import app.core.Applicable;
import app.core.ComponentHolder;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ValueConsumer;
import app.core2.FilePath;
import app.core2.StorageDirs;
import app.core2.AppRoot;
import app.io.EntryType;
import app.io.FileJob;
import app.io.Resource;
import app.storage.AppDirRootProvider;
import app.storage.FileOps;
import app.storage.RootRegistry;
import app.ui2.AlertPresenter;
import app.ui3.AppActions;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import shared.onyx.lang.StringTable;

import settings.AppSettings;

import fendelor.apps.common.AppContext;

public final class MapStorageManager {

    /**
     * Single shared instance; the private constructor means callers go through this field.
     */
    public static MapStorageManager instance = new MapStorageManager();

    private MapStorageManager() {
    }

    /**
     * Entry point behind the menu item. The callback's first argument is an existing folder other
     * than the picked one, preferring the current app path; the second is the picked root, or null
     * when the user backed out or kept the same folder.
     */
    private void chooseDirectory(final StorageDirs r) {
        try {
            confirmStorageChange(r, false, StringTable.restartAndExit + "\n" + "\n" + StringTable.confirmResetProperty, new BiConsumer<FilePath, FilePath>() {
                @Override
                public void accept(FilePath current, FilePath chosen) {
                    if (chosen != null) {
                        // No data needs carrying when there is no current folder or the target
                        // already exists; otherwise scoped storage gets the copy dialog with its
                        // options and other storage gets the plain move prompt.
                        boolean safeFolder = current == null || FileJob.existsSimple(chosen.getNavbarPath());
                        if (!safeFolder) {
                            if (AppSettings.isScopedStorage()) {
                                showMoveDialog(r, current.appPath, chosen.getNavbarPath());
                            } else {
                                promptMove(r, current.appPath, chosen.getNavbarPath());
                            }
                        } else {
                            try {
                                // Directories are created before the path switch, so if creation
                                // throws the app path stays unchanged and only the error is
                                // logged.
                                FileJob.createDirectories(chosen.getNavbarPath());
                                r.setAppPath(chosen.getNavbarPath());
                            } catch (Exception e) {
                                AppLog.logErrorTrace("Change dir failed! " + e.getMessage(), e);
                            }
                            // Reached whether or not the directory switch succeeded.
                            AppContext.getApplication().setFullscreen(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while setting up the picker land here; failures inside the
            // later callbacks are handled there.
            AppActions.showInfo(StringTable.error, " - " + e.getMessage());
        }
    }

    /**
     * Wraps pickStorage with a confirmation step. The callback gets (null, null) when nothing was
     * picked or when the picked navbar path equals the current app name; otherwise it gets the
     * pair only through the confirmation prompt.
     */
    private void confirmStorageChange(final StorageDirs r, boolean autoSelect, final String message, final BiConsumer<FilePath, FilePath> callback) {
        pickStorage(r, autoSelect, new BiConsumer<FilePath, FilePath>() {
            @Override
            public void accept(final FilePath current, final FilePath chosen) {
                if (chosen == null) {
                    callback.accept(null, null);
                } else {
                    try {
                        String currentName = r.getAppName();
                        // An exception while reading the current name is logged and does not
                        // abort: the flow falls through to the prompt.
                        if (chosen.getNavbarPath().equals(currentName)) {
                            callback.accept(null, null);
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.logErrorTrace("chooseStorageYesNo" + e.getMessage(), e);
                    }
                    // The pair is handed on from the prompt's Runnable, so the callback runs only
                    // when the prompt runs it.
                    AppActions.showPromptAndRun(StringTable.question, message, new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(current, chosen);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the first candidate in array order that is not the skip object (identity compare),
     * has a non-null appPath, equals expectedPath when one is given, and exists on disk; null if
     * none. E.g. [A, B] with skip A and expectedPath "x" returns B only if B.appPath is "x" and
     * exists.
     */
    private static FilePath findMatching(FilePath[] candidates, FilePath skip, String expectedPath) {
        for (int i = 0; i < candidates.length; i++) {
            FilePath candidate = candidates[i];
            if (candidate != skip && candidate.appPath != null && (expectedPath == null || candidate.appPath.equals(expectedPath)) && FileJob.existsSimple(candidate.appPath)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * If no candidate has the expected path, any other existing candidate except skip is taken
     * instead; null still means none exists.
     */
    private static FilePath findMatchingOrAny(FilePath[] candidates, FilePath skip, String expectedPath) {
        FilePath match = findMatching(candidates, skip, expectedPath);
        return match == null ? findMatching(candidates, skip, null) : match;
    }

    // Moves the maps into the app-specific storage when switching there from a legacy location.
    final void relocateMaps(StorageDirs r, String newAppPath) {
        try {
            String oldAppPath = r.getInternPath(true);
            // Proceeds only when moving from a non app-specific intern path to an app-specific
            // one; any other combination, including both app-specific, returns without change.
            if (!AppSettings.isAppSpecificPath(newAppPath) || AppSettings.isAppSpecificPath(oldAppPath)) {
                return;
            }
            // Without an internal root from the app directory provider there is nowhere to move
            // to, so nothing happens.
            Resource folder = RootRegistry.findRootByType(new AppDirRootProvider(), EntryType.TYPE_INTERN);
            if (folder == null) {
                return;
            }
            newAppPath = folder.getUrl().startsWith("/") ? "file:/" + folder.getUrl() : "file://" + folder.getUrl();
            r.setInternPath(newAppPath);
            // The intern path is updated before the move, and files go into the "garlenix/"
            // subfolder of the new root with a status dialog for progress.
            FileOps.moveByName(oldAppPath, newAppPath + "garlenix/", AppActions.createStatusDialog());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetMapsHash() {
        try {
            // An empty string is stored under "maps_hash"; pickStorage calls this whenever a
            // storage is taken, whether auto-picked or chosen in the list.
            AppRoot.getInstance().setString("maps_hash", "");
        } catch (Exception e) {
            AppLog.logErrorTrace("resetMapsHash" + e.getMessage(), e);
        }
    }

    private void showConfirm(String oldPath, String newPath, CommandListener listener, Item checkBox) {
        // The message puts the old and new paths between the three garlenixDirectoryChange parts;
        // a warning item follows.
        StringItem message = new StringItem(StringTable.garlenixDirectoryChange[0], oldPath + " " + StringTable.garlenixDirectoryChange[1] + " " + newPath + " " + StringTable.garlenixDirectoryChange[2]);
        StringItem warning = new StringItem(StringTable.attention, StringTable.copyDeleteBattery);
        // A given checkbox item is placed between the message and the warning.
        Item[] items = checkBox != null ? new Item[]{message, checkBox, warning}
                : new Item[]{message, warning};
        // The form offers Later and Yes; the listener decides from which command it receives.
        AppActions.showForm(StringTable.garlenixDirectoryChange[0] + " " + StringTable.garlenixDirectoryChange[2],
                items, null, listener, null, new Command[]{AppActions.cmdLater, AppActions.cmdYes});
    }

    /**
     * Copy variant used under scoped storage: data is copied, the path switched, and the old
     * folder deleted only if asked.
     */
    public void showMoveDialog(final StorageDirs resolver, final String oldAppPath, final String newAppPath) {
        // Type 2 is MIDP's multiple choice, so both options can be on; both start checked.
        final ChoiceGroup copyGroup = new ChoiceGroup(StringTable.copyOptions, 2);
        copyGroup.append(StringTable.copyOptionsList[0], null);
        copyGroup.append(StringTable.copyOptionsList[1], null);
        copyGroup.setSelectedIndex(0, true);
        copyGroup.setSelectedIndex(1, true);
        showConfirm(oldAppPath, newAppPath, new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable view) {
                if (command == AppActions.cmdYes) {
                    TaskExecutor.runDefault(new Task() {
                        private Throwable failure;

                        @Override
                        public void onInit() {
                            try {
                                // With option 0 checked null is passed as the copy's third
                                // argument; cleared, "maps" is passed instead.
                                if (copyGroup.isSelected(0)) {
                                    FileJob.copyFiles(oldAppPath, newAppPath, null, AppActions.createStatusDialog());
                                } else {
                                    FileJob.copyFiles(oldAppPath, newAppPath, "maps", AppActions.createStatusDialog());
                                }
                                // The path is switched only after the copy returns, and the old
                                // folder is deleted after that, so a copy that throws leaves the
                                // old path and data in place.
                                if (resolver != null) {
                                    resolver.setAppPath(newAppPath);
                                }
                                if (copyGroup.isSelected(1)) {
                                    FileJob.deleteWithListener(oldAppPath, AppActions.createStatusDialog());
                                }
                                // The log file follows the new app name, e.g. app name
                                // "/sd/garlenix/" gives "/sd/garlenix/navlog.txt".
                                AppLog.setLogFile(resolver.getAppName() + "navlog.txt");
                            } catch (Throwable e) {
                                // The failure is kept for onComplete's message; the inner catch
                                // only covers printStackTrace itself throwing.
                                failure = e;
                                try {
                                    e.printStackTrace();
                                } catch (Throwable e1) {
                                    throw e1;
                                }
                            }

                        }

                        @Override
                        public void onComplete() {
                            // Success shows restartRequired alone; a failure shows error, " - ",
                            // its message, a newline, then restartRequired.
                            String text = failure == null ? StringTable.restartRequired
                                    : StringTable.error + " - " + failure.getMessage() + "\n" + StringTable.restartRequired;
                            AppActions.showChoice(StringTable.exit, text, new CommandListener() {
                                @Override
                                public void commandAction(Command command, Displayable view) {
                                    AppContext.getApplication().setFullscreen(false);
                                }
                            });
                        }
                    });
                } else {
                    // Declining writes the old path back, so a path set earlier in the flow is
                    // undone; errors are only printed.
                    if (resolver != null) {
                        try {
                            resolver.setAppPath(oldAppPath);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // onInit is empty, so this task only shows the restart notice from onComplete.
                    TaskExecutor.runDefault(new Task() {
                        @Override
                        public void onInit() {
                        }

                        @Override
                        public void onComplete() {
                            AppActions.showChoice(StringTable.exit, "Das alte Verzeichnis wird beibehalten!\n" + StringTable.restartRequired, new CommandListener() {
                                @Override
                                public void commandAction(Command command, Displayable view) {
                                    AppContext.getApplication().setFullscreen(false);
                                }
                            });
                        }
                    });
                }

            }
        }, copyGroup);
    }

    /**
     * Collects roots: the base map folders first, then roots scanned from a custom provider that
     * are not already listed (contains uses equals). With autoSelect and exactly one root no
     * dialog is shown; otherwise a StorageChooser is shown and its pick, or null on back, goes
     * through findMatchingOrAny. On back, skip is null, so the first argument is any existing root
     * near the current name and the second is null.
     */
    public void pickStorage(StorageDirs r, boolean autoSelect, final BiConsumer<FilePath, FilePath> callback) {
        final String currentName = r.getAppName();
        ArrayList<FilePath> roots = new ArrayList<FilePath>();
        FilePath[] baseFolders = StorageDirs.listMaps(false);
        FilePath[] folders1 = baseFolders;
        int baseCount = baseFolders.length;
        for (int i = 0; i < baseCount; i++) {
            FilePath folder = folders1[i];
            roots.add(folder);
        }
        // Also passed to the chooser, where it marks the current entry instead of showing its
        // size.
        final boolean hasExtraRoots = RootRegistry.getCustomProvider() != null;
        if (hasExtraRoots) {
            FilePath[] folders = r.scanMaps(RootRegistry.getCustomProvider());
            FilePath[] temp = folders;
            int extraCount = folders.length;
            for (int i = 0; i < extraCount; i++) {
                FilePath folder = temp[i];
                if (!roots.contains(folder)) {
                    roots.add(folder);
                }
            }
        }
        final FilePath[] roots1 = (FilePath[]) roots.toArray(new FilePath[roots.size()]);
        if (roots1.length == 1 && autoSelect) {
            resetMapsHash();
            // When the single root is baseFolders[0], skipping it leaves no candidate, so the
            // first argument is null and chooseDirectory treats that as nothing to move.
            FilePath chosen = findMatchingOrAny(baseFolders, baseFolders[0], currentName);
            callback.accept(chosen, baseFolders[0]);
        } else {
            StorageChooser selector = new StorageChooser(roots1, currentName, new ValueConsumer<FilePath>() {
                @Override
                public void apply(FilePath folder) {
                    resetMapsHash();
                    FilePath chosen = findMatchingOrAny(roots1, folder, currentName);
                    callback.accept(chosen, folder);
                }
            }, hasExtraRoots);
            selector.show();
        }
    }

    /**
     * Menu entry labelled "..." that starts chooseDirectory for the given resolver.
     */
    public ComponentHolder createMenuItem(final StorageDirs r) {
        return new ComponentHolder("...", new Applicable() {
            @Override
            public void apply() {
                chooseDirectory(r);
            }
        });
    }

    /**
     * Offers moving from the intern path to the app path; the shown new path has "navbr" removed.
     * Yes runs relocateMaps in a task, any answer ends in the restart notice, and no checkbox is
     * shown.
     */
    public void promptMigrate(final StorageDirs resolver) {
        String oldAppPath = null;
        String newAppPath = null;
        try {
            newAppPath = resolver.getAppName();
            oldAppPath = resolver.getInternPath(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showConfirm(oldAppPath, newAppPath.replace("navbr", ""), new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable view) {
                if (command == AppActions.cmdYes) {
                    TaskExecutor.runDefault(new Task() {
                        @Override
                        public void onInit() {
                            try {
                                if (resolver != null) {
                                    // relocateMaps changes nothing unless the app name is
                                    // app-specific and the intern path is not.
                                    relocateMaps(resolver, resolver.getAppName());
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                            AppActions.showChoice(StringTable.exit, StringTable.restartRequired, new CommandListener() {
                                @Override
                                public void commandAction(Command command, Displayable view) {
                                    AppContext.getApplication().setFullscreen(false);
                                }
                            });
                        }
                    });
                } else {
                    TaskExecutor.runDefault(new Task() {
                        @Override
                        public void onInit() {
                        }

                        @Override
                        public void onComplete() {
                            AppActions.showChoice(StringTable.exit, "Das alte Verzeichnis wird beibehalten!\n" + StringTable.restartRequired, new CommandListener() {
                                @Override
                                public void commandAction(Command command, Displayable view) {
                                    AppContext.getApplication().setFullscreen(false);
                                }
                            });
                        }
                    });
                }

            }
        }, null);
    }

    /**
     * Move variant: on yes the app path is set first, maps are relocated, then the old folder is
     * moved by name. A throw keeps the failure for the notice and writes the old path back.
     */
    public void promptMove(final StorageDirs resolver, final String oldAppPath, final String newAppPath) {
        showConfirm(oldAppPath, newAppPath, new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable view) {
                if (command == AppActions.cmdYes) {
                    TaskExecutor.runDefault(new Task() {
                        private Throwable failure;

                        @Override
                        public void onInit() {
                            try {
                                if (resolver != null) {
                                    resolver.setAppPath(newAppPath);
                                    relocateMaps(resolver, newAppPath);
                                    // With a null resolver nothing is moved and the plain restart
                                    // notice is shown.
                                    FileOps.moveByName(oldAppPath, newAppPath, AppActions.createStatusDialog());
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                failure = e;
                                try {
                                    resolver.setAppPath(oldAppPath);
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onComplete() {
                            String text = failure == null ? StringTable.restartRequired
                                    : StringTable.error + " - " + failure.getMessage() + "\n" + StringTable.restartRequired;
                            AppActions.showChoice(StringTable.exit, text, new CommandListener() {
                                @Override
                                public void commandAction(Command command, Displayable view) {
                                    AppContext.getApplication().setFullscreen(false);
                                }
                            });
                        }
                    });
                } else {
                    TaskExecutor.runDefault(new Task() {
                        @Override
                        public void onInit() {
                        }

                        @Override
                        public void onComplete() {
                            AppActions.showChoice(StringTable.exit, StringTable.oldDirectoryKept + "!\n" + StringTable.restartRequired, new CommandListener() {
                                @Override
                                public void commandAction(Command command, Displayable view) {
                                    try {
                                        // On decline, answering the notice stores "false" under
                                        // "keepLegacyDir"; an exception there is ignored so the
                                        // fullscreen call still runs.
                                        AppRoot.getInstance().setString("keepLegacyDir", "false");
                                    } catch (Exception e) {
                                    }
                                    AppContext.getApplication().setFullscreen(false);
                                }
                            });
                        }
                    });
                }

            }
        }, null);
    }

    public void confirmAndRun(final Applicable inner) {
        // MIDP type 4 is OK with priority 1; this local command differs from
        // AppActions.cmdBrowser, so choosing it reaches the else branch.
        Command cmdBrowser = new Command(StringTable.newDirectory, 4, 0x1);
        AlertPresenter.getInstance().startPurchase(StringTable.information, StringTable.workDirUnavailable, null,
                new Command[]{cmdBrowser, AppActions.cmdBrowser}, new CommandListener() {
                    @Override
                    public void commandAction(Command command, Displayable view) {
                        // AppActions.cmdBrowser only leaves fullscreen; every other command,
                        // including the new-directory one, runs inner.
                        if (command == AppActions.cmdBrowser) {
                            AppContext.getApplication().setFullscreen(false);
                        } else {
                            inner.apply();
                        }

                    }
                });
    }

    /**
     * Same notice pattern for the migration text: Later runs inner, and the new-directory command
     * or any other runs fallback.
     */
    public void confirmWithFallback(final Applicable fallback, final Applicable inner) {
        Command cmdBrowser = new Command(StringTable.newDirectory, 4, 0x1);
        AlertPresenter.getInstance().startPurchase(StringTable.information, StringTable.android12Migration, null,
                new Command[]{cmdBrowser, AppActions.cmdLater}, new CommandListener() {
                    @Override
                    public void commandAction(Command command, Displayable view) {
                        if (command == AppActions.cmdLater) {
                            inner.apply();
                        } else {
                            fallback.apply();
                        }

                    }
                });
    }

}
