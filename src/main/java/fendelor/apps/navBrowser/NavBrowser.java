/*
 * Runs the navigation app as a MIDlet that owns the map views, the GPS client and the open and
 * recorded tracks, and serves the host and track-session calls of the other screens. Start-up runs
 * from onInit through the splash screen's onReady, checkStartup, initDisplayFormat, initServices
 * and resume, whose first call goes on through initDirectories, checkVersion, initialize and
 * registerSettings. The map slots and currentMap are shared by loadMap, showMap, discard and
 * setPaused, while activeTrack, recordingTrack and lastRecording hold the shown, recorded and
 * follow-on auto tracks. Exit goes through setFullscreen, run, setPaused and resetStatics.
 */
package fendelor.apps.navBrowser;

import app.io.FileJob;
import app.core.Task;
import app.core.Transformer;
import app.core.ObjectStore;
import app.core.PlatformContext;
import app.core.StringCallback;
import app.core.PropertyStore;
import app.core.ObjectList;
import app.core.TextStyle;
import app.core.DateUtil;
import app.core.BackgroundStyle;
import app.core.MenuEntry;
import app.core.ImageSpec;
import app.core.ValueOptions;
import app.core.ImageSet;
import app.core.ArrayValueOptions;
import app.core.AppLog;
import app.core.CountdownQueue;
import app.core.TextUtils2;

import app.core2.AppRoot;
import app.core2.LightThread;
import app.core2.Version;
import app.core2.AppInfoScreen;


import app.core2.StorageDirs;
import storage.TrackFollower;
import garlenix.urlhandlers.MapStorageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.core2.IconLoader;

import app.maps2.OverlayManager;

import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableManager;

import app.track3.TrackErrorConfig;

import app.track4.TrackManagementDialog;

import fendelor.apps.common.ApplicationState;
import fendelor.apps.common.TrackSession;
import fendelor.apps.common.ItemSet;
import fendelor.apps.common.TrialTimer;

import app.ui3.SplashScreen;
import app.ui3.MainMenuScreen;

public class NavBrowser extends MIDlet implements fendelor.apps.common.AppHost, TrackSession, StringCallback {
    /**
     * The map views are static, so they outlast one instance until closeMaps or setPaused destroys
     * them. getMapSlots lists them together with map2d, so that loadMap can search them by map
     * type.
     */
    private static app.map4.MapView perspectiveMap;
    private static app.map4.MapView terrainMap;
    private static app.map4.MapView navigationMap;
    /**
     * Progress marker written all through start-up. The error messages of checkStartup and
     * initialize show it, so a failure report tells which step was reached.
     */
    private static int startupStep;
    /**
     * Built when the class is initialized, from the configured language and the same two string
     * table classes that translate reads by field name.
     */
    private static final StringTableManager.LoadStrings STRINGS = new StringTableManager.LoadStrings(
            settings.AppSettings.instance.getLanguage(),
            StringTable.class,
            shared.onyx.langjava.StringTable.class);
    /**
     * Holds work that has to wait for start-up: enqueueStartupTask and postTask add to it. It is
     * counted down by startServices and by checkVersion on the restore path, and checkVersion's
     * other path hands it to showMapManager instead. The field is static, so the constructor
     * resets it for each new instance.
     */
    private static final CountdownQueue STARTUP_QUEUE = new CountdownQueue(2);
    /**
     * Set in onInit and again in registerSettings, and cleared by resetStatics. Inner classes and
     * TrackLoadTask reach the running app through it.
     */
    public static NavBrowser instance = null;
    private TrackManagementDialog trackManager;
    private Task mapManagerTask;
    private app.maps2.MapManagerScreen mapManager;
    private app.maps2.LayerMenu layerMenu;
    private boolean starting;
    private StorageDirs storageDirs;
    private javax.microedition.lcdui.DisplayManager display;
    private SplashScreen splash;
    private app.map4.MapLayer mapScreen;
    app.map4.MapView currentMap;
    private app.map4.MapCommandHandler mapSettings;
    private app.map4.MapLayer2D map2d;
    private app.dial.SmsGateway nmsService;
    private app.geo.LocationProvider gpsClient;
    /**
     * recordingTrack receives GPS fixes through recordingListener. lastRecording is the auto track
     * created when a recording closes, and getCurrentTrack returns it. activeTrack is the opened
     * track drawn on the map: getFirstTrack returns it, and only setOpenTrack assigns it.
     */
    private app.track3.Track recordingTrack;
    private app.track3.Track lastRecording;
    private app.track3.Track activeTrack;
    private app.geo2.FixListener recordingListener;
    private boolean requirementsMet;
    private StringBuffer requirementsInfo;
    /**
     * Set when initDisplayFormat fails. The second checkStartup in the splash screen's onReady
     * then reports it and stops start-up.
     */
    private Throwable startupError;
    private ItemSet trackSearch;
    private TrackFollower trackFollower;
    private storage.ShareHandler shareHandler;
    private initstep.InitStepRunner migrator;
    private interaction.InteractionRegistry upgradeCheck;
    /**
     * Set by setFullscreen and read by run, which passes its negation to setPaused. With true,
     * setPaused(false) calls closeMaps(true) and the state is saved; with false, the stored state
     * is reset instead.
     */
    boolean exitRequested;
    private ApplicationState applicationState;
    private ObjectStore statePersistor;
    private app.events.FirstStartAfterUpdateEvent upgradeNotice;
    private app.history.EntryStore searchHistory;
    private app.history.EntryStore bookmarks;
    /**
     * Stays true until the first resume runs initDirectories. resetStatics sets it again, and
     * onResumeApp uses it to decide between restarting the splash screen and resuming.
     */
    private boolean firstStart = true;
    /**
     * The pair is set by onPauseGame when it stops the GPS in the background, together with
     * whether the view was following the position. onResumeApp restarts the GPS, restores that
     * following state and clears the flag.
     */
    private boolean gpsPausedInBackground = false;
    private boolean followGpsBeforePause = false;
    /**
     * The task last scheduled by scheduleGpsTimeout. A timeout disconnects only while it is still
     * this task, so clearing or replacing the field makes a pending timeout do nothing.
     */
    private Runnable gpsTimeout = null;
    private final app.events.AppEventDispatcher feedbackStore = new app.events.AppEventDispatcher();
    /**
     * Applies the "Nmea Log" setting on a light thread. When AppRoot has the key, NMEA output goes
     * to nmea.txt in the app directory; otherwise the NMEA log file is cleared. registerSettings
     * calls it once to apply the stored value.
     */
    private final StringCallback nmeaLogListener = new StringCallback() {
        @Override
        public void onValue(final String name) {
            new LightThread() {
                @Override
                public void doWork() {
                    if (AppRoot.getInstance().hasKey(name))
                        AppLog.setNmeaLogFile(NavBrowser.instance.storageDirs.getAppName() + "nmea.txt");
                    else
                        AppLog.setNmeaLogFile(null);
                }
            }.start();
        }
    }; // end Nmea Log

    /**
     * Keeps registerStorageSettings from adding its settings twice. A new instance starts with
     * false.
     */
    private boolean storageSettingsRegistered = false;

    public NavBrowser() {
        // The queue is static, so each instance starts it over before anything posts to it.
        STARTUP_QUEUE.reset();
        // Only off Android does the constructor register the app and run onInit.
        if (!settings.AppSettings.instance.isAndroid()) {
            fendelor.apps.common.AppContext.setApplication(this);

            onInit();
        }
    }

    /**
     * Decides whether start-up may go on with these directories. It returns true when headless, or
     * when the base directory is writable and neither legacy check applies. Otherwise it opens a
     * dialog and returns false, so initDirectories stops, and the dialog's choice leads back
     * through showStorageDialogs or the migration prompt. Each decline turns keepLegacyDir off and
     * closes the app through setFullscreen(false). An exception is logged and counts as true.
     */
    private boolean requestStorageDialogs(StorageDirs dirs) {
        try {
            if (settings.AppSettings.instance.isHeadless()) {
                return true;
            }
            String baseDir = dirs.getAppName();
            String legacyDir = dirs.getInternPath(false);
            boolean keepLegacy = keepLegacyDir();
            // A legacy base directory is checked first. Confirming opens the storage picker with
            // the default location allowed.
            if (keepLegacy && settings.AppSettings.isLegacyPath(baseDir)) {
                MapStorageManager.instance.confirmWithFallback(new app.core.Applicable() {
                    @Override
                    public void apply() {
                        NavBrowser.this.showStorageDialogs(dirs, true);
                    }
                }, new app.core.Applicable() {
                    @Override
                    public void apply() {
                        try {
                            AppRoot.getInstance().setProperty("keepLegacyDir", "false");
                        } catch (Exception e) { // ignore
                        }
                        fendelor.apps.common.AppContext.getApplication().setFullscreen(false);
                    }
                });
                return false;
            }
            // A legacy internal path leads to the migration prompt instead of the picker.
            if (keepLegacy && settings.AppSettings.isLegacyPath(legacyDir)) {
                MapStorageManager.instance.confirmWithFallback(new app.core.Applicable() {
                    @Override
                    public void apply() {
                        MapStorageManager.instance.promptMigrate(dirs);
                    }
                }, new app.core.Applicable() {
                    @Override
                    public void apply() {
                        try {
                            AppRoot.getInstance().setProperty("keepLegacyDir", "false");
                        } catch (Exception e) { // ignore
                        }
                        fendelor.apps.common.AppContext.getApplication().setFullscreen(false);
                    }
                });
                return false;
            }
            // When the base directory is not writable and both paths are known, the user confirms
            // before the picker opens with the default allowed. Otherwise the picker opens at once
            // without the default.
            if (!StorageDirs.isWritableEntry(baseDir)) {
                if (!TextUtils2.isNullOrEmpty(legacyDir) && !TextUtils2.isNullOrEmpty(baseDir)) {
                    MapStorageManager.instance.confirmAndRun(new app.core.Applicable() {
                        @Override
                        public void apply() {
                            NavBrowser.this.showStorageDialogs(dirs, true);
                        }
                    });
                } else {
                    showStorageDialogs(dirs, false);
                }
                return false;
            }
            // Reached only when the directories are usable. Storing false makes keepLegacyDir
            // return false, so later starts skip both legacy checks.
            AppRoot.getInstance().setProperty("keepLegacyDir", "false");
        } catch (Exception e) {
            AppLog.logError("requestShowStorageDialogs", e);
        }
        return true;
    }

    /**
     * As the only writer of activeTrack, every change of the shown track refreshes the default and
     * primary tool menus.
     */
    private void setOpenTrack(app.track3.Track newTrack) {
        activeTrack = newTrack;
        fendelor.apps.common.AppContext.getApplication().getMenus().getDefaultTool().refresh();
        fendelor.apps.common.AppContext.getApplication().getMenus().getPrimaryTool().refresh();
    }

    /**
     * For an opened 2D map with a bounding box, shows the startup message stored for its catalog
     * entry. The entry's modification date goes in on a new line as the template's first value, or
     * as an empty text when the modified time is 0 or less. Failures are only logged.
     */
    private void showMapStartupInfo(app.atlas.MapDescriptor2 mapDescriptor, app.map4.MapView.MapType type) {
        try {
            if (type == app.map4.MapView.MapType.MAP_TYPE_2D) {
                app.geo2.BoundingBox bb = mapDescriptor.boundingBox;
                if (bb != null) {
                    mapindex.MapEntry entry = mapcatalog.MapCatalog.getInstance().findEntry(mapDescriptor.getKey());
                    if (entry != null) {
                        mapcatalog.MapInfo fp = mapcatalog.MapCatalog.getInstance().getMapInfo(entry.getKey());
                        if (fp != null && fp.getStartupMessage() != null) {
                            long d = entry.getModified();
                            String modifDate = d > 0L ? "\n" + DateUtil.formatDateDotted(new Date(d)) : "";
                            app.ui3.AppActions.showInfoDialog(null, TextUtils2.fillTemplate(fp.getStartupMessage(), new String[] { modifDate }), true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("showMapStartupInfo", e);
        }
    }

    /**
     * Opens the storage picker with allowDefault passed on negated. The callback gets the previous
     * and the chosen location. No choice closes the app. A previous location together with a
     * chosen navbar path that already holds entries opens the move dialog. Any other choice runs
     * initDirectories again with the chosen location.
     */
    private void showStorageDialogs(StorageDirs dirs, boolean allowDefault) {
        try {
            MapStorageManager.instance.pickStorage(dirs, !allowDefault, new java.util.function.BiConsumer<app.core2.FilePath, app.core2.FilePath>() {
                @Override
                public void accept(app.core2.FilePath previous, app.core2.FilePath chosen) {
                    if (chosen == null) {
                        fendelor.apps.common.AppContext.getApplication().setFullscreen(false);
                    } else if (previous != null && app.io.FileJob.hasEntries(chosen.getNavbarPath())) {
                        MapStorageManager.instance.showMoveDialog(dirs, previous.path, chosen.getNavbarPath());
                    } else {
                        NavBrowser.this.initDirectories(false, false, chosen);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.logError("showStorageDialogs", e);
        }
    }

    /**
     * Alert shown when selectAppMap fails. The command with style 7 closes the app, and the other
     * runs initDirectories again with retry set.
     */
    private void showStorageError() {
        javax.microedition.lcdui.Alert dialog = new javax.microedition.lcdui.Alert(StringTable.appDirectoryAlt,
                StringTable.appDirectoryNotFound, null, javax.microedition.lcdui.ScreenFilter.FILTER_E);
        dialog.addCommand(new javax.microedition.lcdui.Command(StringTable.exit, 7, 1));
        dialog.addCommand(new javax.microedition.lcdui.Command(StringTable.retry, 8, 2));
        dialog.setCommandListener(new javax.microedition.lcdui.CommandListener() {
            @Override
            public void commandAction(javax.microedition.lcdui.Command command, Displayable source) {
                if (command.getStyle() == 7) {
                    fendelor.apps.common.AppContext.getApplication().setFullscreen(false);
                } else {
                    NavBrowser.this.initDirectories(true, false, null);
                }
            }
        });
        dialog.setTimeout(-2);
        app.ui3.AppController.getPlatform().setCurrentWithTransition(dialog, app.ui3.AppController.getPlatform().getCurrent());
    }

    /**
     * Ends the current recording: it detaches the recording's GPS listener and closes the track. A
     * track with a path and more than one point first gets a close action: once its file exists,
     * that action warns when showMessage is set and reopens the file as the shown track with
     * Consent.DENIED. startNext then creates an auto track in its place.
     */
    private void closeRecording(boolean startNext, boolean showMessage) {
        app.geo2.FixListener listener = recordingListener;
        if (listener != null) {
            gpsClient.removeListener(listener);
            recordingListener = null;
        }
        app.track3.Track current = recordingTrack;
        if (current != null) {
            if (current.getPath() != null && current.getTotalCount() > 1) {
                current.addCloseAction(new app.core.GuardedRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = current.getPath();
                        if (app.io.FileJob.existsSimple(fileName)) {
                            if (showMessage) {
                                app.ui3.AppActions.showWarning(null, StringTable.trackRecordingStopped + " \"" + app.io.FileJob.fileName(fileName) + "\".");
                            }
                            try {
                                app.track3.Track saved = new app.track3.Track(TrackErrorConfig.getInstance().createSettings(), current.getPath());
                                if (fendelor.apps.common.AppContext.getApplication().getTrack() != null) {
                                    fendelor.apps.common.AppContext.getApplication().getTrack().startTrack(saved, false,
                                            fendelor.apps.common.Consent.DENIED);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
            }
            current.close();
        }
        if (startNext) {
            app.track3.Track next = app.track4.AutoTrack.createAutoTrack();
            if (next != null) {
                addTrack(next, false);
            }
            // Assigned after addTrack, because addTrack clears lastRecording. getCurrentTrack can
            // then return the auto track.
            lastRecording = next;
        } else {
            lastRecording = null;
        }
        recordingTrack = null;
    }

    /**
     * Disposes the services. If a map is shown, it saves or resets the state with navigation
     * closed, then destroys the perspective, terrain and 2D views and clears currentMap and
     * mapScreen. navigationMap is left for setPaused.
     */
    private synchronized void closeMaps(boolean save) {
        services.Services.getInstance().dispose();
        if (currentMap != null) {
            // The state has to be written before the views go, because saveState reads currentMap
            // and mapScreen.
            saveState(save, true, false);
            app.map4.MapView perspective = perspectiveMap;
            if (perspective != null) {
                perspective.destroy();
                perspectiveMap = null;
            }
            app.map4.MapView terrain = terrainMap;
            if (terrain != null) {
                terrain.destroy();
                terrainMap = null;
            }
            app.map4.MapLayer2D flat = map2d;
            if (flat != null) {
                flat.destroy();
                map2d = null;
            }
            currentMap = null;
            mapScreen = null;
        }
    }

    /**
     * With save false, resets the stored state. With save true, writes the open and recording
     * tracks, the GPS flag, the widget state and the last map view. closeNavigation also ends the
     * recording and stops the GPS. A closed current map clears the last map. Exceptions are
     * swallowed so a pause or shutdown continues.
     */
    private void saveState(boolean save, boolean closeNavigation, boolean immediate) {
        try {
            if (save) {
                app.geo.LocationProvider ngps = gpsClient;
                // The GPS counts as connected in any state but 3. It is stored as connected only
                // when the map screen also has GPS enabled.
                boolean gpsConnect = ngps != null && ngps.getState() != 3;
                getApplicationState().setCurrentlyOpenedTrack(activeTrack);
                getApplicationState().setCurrentlyRecordingTrack(recordingTrack);
                getApplicationState().setGpsConnected(mapScreen.isGpsEnabled() && gpsConnect);
                getApplicationState().setWidgetSystemState(app.ui3.AppController.getPlatform().getDisplayable().saveState());

                if (closeNavigation) {
                    if (recordingTrack != null) {
                        endRecording();
                    }
                    if (gpsConnect) {
                        gpsClient.stop();
                    }
                }
                if (currentMap != null) {
                    if (currentMap.isClosed()) {
                        getApplicationState().clearLastMap();
                    } else {
                        getApplicationState().setLastMap(currentMap.getMapType(), null, currentMap.getViewState());
                    }
                }
                saveApplicationState(immediate);
            } else {
                getApplicationState().reset().save();
            }
        } catch (Exception e) { // ignore
        }
    }

    /**
     * The first call runs the directory and start-up chain. Later calls put the map screen back
     * when nothing is shown, then restart the GPS. The UI controller is created here when none
     * exists yet.
     */
    public void resume() {
        if (app.ui3.AppController.instance == null) {
            app.ui3.AppController.initialize(display = javax.microedition.lcdui.DisplayManager.getDisplay(this));
        }
        if (firstStart) {
            firstStart = false;
            initDirectories(false, false, null);
        } else {
            if (app.ui3.AppController.getPlatform().getCurrent() == null && mapScreen != null) {
                app.ui3.AppController.getPlatform().setCurrent(mapScreen);
            }
            try {
                startGps();
            } catch (Exception e) {
                AppLog.logErrorTrace(" GPSStart_err:", e);
            }
        }
    }

    /**
     * Creates the toggle service and counts STARTUP_QUEUE down once.
     */
    private void startServices() {
        services.Services.getInstance().createToggleService();
        STARTUP_QUEUE.countDown();
    }

    /**
     * Compares the stored version with 4.1.2. On an upgrade it stores the new version and the
     * upgrade count, runs the migrator when the versions differ in master, and queues the upgrade
     * event. Then it chooses the start path. With a nonzero maps_hash and no migration,
     * initialize(true) restores the last state. Otherwise initialize(false) starts without it, and
     * the map manager loads the maps, after the info screen when there was a migration.
     */
    private void checkVersion() {
        boolean loadMaps = true;
        boolean migrated = false;
        boolean wasUpgrade = false;
        try {
            Version currVers = new Version("4.1.2");
            Version prevVers = new Version(AppRoot.getInstance().getProperty("version"));

            if (prevVers.hasUpdate(currVers)) {
                wasUpgrade = true;
                AppRoot.getInstance().setProperty("version", "4.1.2");
                // Counts upgrades, e.g. a stored 2 becomes 3. getUpdateCount gives 0 when the
                // value is missing or unreadable.
                int update = getUpdateCount() + 1;
                AppRoot.getInstance().setProperty("update", String.valueOf(update));

                if (prevVers.differsMaster(currVers)) {
                    getMigrator().start(prevVers, currVers);
                    migrated = true;
                }

                upgradeNotice = new app.events.FirstStartAfterUpdateEvent(prevVers, currVers);
                // The event is posted from a task in STARTUP_QUEUE, not here during start-up.
                enqueueStartupTask(new Runnable() {
                    @Override
                    public void run() {
                        fendelor.apps.common.AppContext.post(NavBrowser.this.upgradeNotice, null);
                    }
                }, app.core.ExecutorId.DEFAULT);
            } // endif version changed

            getUpgradeCheck().initAll(fendelor.apps.common.AppContext.getApplication());
        } catch (Exception ee) {
            AppLog.logErrorTrace("checkVersionVoring" + ee.getMessage(), ee);
        }

        // A migration also clears the stored trial time.
        if (migrated) TrialTimer.clearStored();

        int oldMapHashCode;
        try {
            // An unreadable maps_hash counts as 0, which sends start-up down the path without
            // restoring the last state.
            oldMapHashCode = AppRoot.getInstance().getInt("maps_hash");
        } catch (Exception ee) {
            AppLog.logError("getPropertyInt(PROPERTY_MAPS_HASH)", ee);
            oldMapHashCode = 0;
        }

        // This path counts STARTUP_QUEUE down here, while the other path hands the queue to
        // showMapManager.
        if (!migrated && oldMapHashCode != 0) {
            initialize(true);
            STARTUP_QUEUE.countDown();
            if (fendelor.apps.common.AppContext.gpsAvailable) {
                try {
                    int update = getUpdateCount();
                    // loadMaps is reused here to mean whether to show the vote prompt. It stays
                    // true only when shouldShowVotePrompt agrees and more than 2 upgrades were
                    // counted. For example, update 3 shows AppInfoScreen with voting. Update 2
                    // after an upgrade shows it without voting, and without an upgrade shows
                    // nothing.
                    if (!AppInfoScreen.shouldShowVotePrompt(wasUpgrade) || update <= 2) {
                        loadMaps = false;
                    }
                    if (wasUpgrade || loadMaps) {
                        final boolean showVoting = loadMaps;
                        app.core.TaskExecutor.runDefault(new Task() {
                            @Override
                            public void onComplete() {
                                app.ui3.AppController.getPlatform().setCurrent(new AppInfoScreen(showVoting));
                            }
                        });
                    }
                } catch (Exception ee) {
                    AppLog.logErrorTrace("Voting Dialog failed " + ee.getMessage(), ee);
                }
            }
        } else {
            initialize(false);
            // Reached with a nonzero maps_hash only after a migration. The info screen comes first
            // and opens the map manager when dismissed, and loadMaps false keeps the manager from
            // also opening at once.
            if (fendelor.apps.common.AppContext.gpsAvailable && oldMapHashCode != 0) {
                try {
                    final AppInfoScreen voting = new AppInfoScreen(false) {
                        @Override
                        public void onDismiss() {
                            NavBrowser.this.showMapManager(2, NavBrowser.STARTUP_QUEUE, true, null, true);
                        }
                    };
                    loadMaps = false;
                    app.core.TaskExecutor.runDefault(new Task() {
                        @Override
                        public void onComplete() { // create Dialog in EDT
                            app.ui3.AppController.getPlatform().setCurrent(voting);
                        }
                    });
                } catch (Exception ee) {
                    AppLog.logErrorTrace("checkVersionVoring(2)" + ee.getMessage(), ee);
                }
            }
            if (loadMaps) { // no votings, do maps now
                // STARTUP_QUEUE goes in as the runnable that refreshView2 runs when the map
                // manager hands back to the map screen.
                showMapManager(2, STARTUP_QUEUE, true, null, true);
            }
        }
    }

    /**
     * Runs a task that builds a new map manager in onStart and loads maps from cache in onInit.
     * uithread is a CountdownQueue of 2 that holds the menuSetter call. onComplete counts it down
     * once for update 0 or loadFonts, returns after that for loadFonts, and otherwise counts down
     * again while initPanel is set. For example, openMapManager's update 0 without fonts gives two
     * countdowns. bound runs when the manager returns to the map screen.
     */
    private void showMapManager(int update, Runnable bound, boolean loadFonts,
            final app.core.ValueConsumer<app.maps2.MapManagerScreen> menuSetter,
            final boolean needUserPosition) {
        // A one-element array, so the anonymous task can clear it at the end of onComplete.
        final boolean[] initPanel = new boolean[] { true };
        final CountdownQueue uithread = new CountdownQueue(2);
        uithread.post(new Runnable() {
            @Override
            public void run() {
                app.core.ValueConsumer callback = menuSetter;
                if (callback != null) {
                    callback.apply(NavBrowser.this.mapManager);
                }
            }
        }, app.core.ExecutorId.DEFAULT);

        app.core.TaskExecutor.runDefault(mapManagerTask = new Task() {
            @Override
            public void onStart() {
                if (initPanel[0]) {
                    NavBrowser.this.mapManager = new app.maps2.MapManagerScreen(NavBrowser.instance, needUserPosition, loadFonts) {
                        @Override
                        public void onDescriptorReady(app.atlas.MapDescriptor2 descriptor) {
                            if (NavBrowser.terrainMap != null) {
                                NavBrowser.terrainMap.refresh();
                            }
                        }

                        @Override
                        public void refreshView2() {
                            if (NavBrowser.this.layerMenu != null) {
                                NavBrowser.this.layerMenu.openLayerSwitchDialog();
                            }
                            app.ui3.AppController.getPlatform().setCurrent(NavBrowser.this.mapScreen);
                            if (bound != null) {
                                bound.run();
                            }
                        }

                        @Override
                        public void onLoadStart() {
                            if (NavBrowser.this.currentMap != null && !NavBrowser.this.currentMap.isClosed()) {
                                fendelor.apps.common.AppContext.getApplication().showMap();
                            }
                        }

                        @Override
                        public void onDescriptorSelected(app.atlas.MapDescriptor2 mapDescriptor) throws Exception {
                            NavBrowser.instance.loadMap(mapDescriptor, null, app.map4.MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
                        }

                        @Override
                        public void onDescriptorChanged(app.atlas.MapDescriptor2 descriptor) {
                            if (descriptor == currentDescriptor() && !descriptor.exists()) {
                                onLoadStart();
                            }
                        }

                        @Override
                        public app.atlas.MapDescriptor2 currentDescriptor() {
                            return NavBrowser.instance.currentMap == null ? null : NavBrowser.instance.currentMap.getDescriptor();
                        }
                    };
                } // endif first time call
            }

            @Override
            public void onInit() throws InterruptedException {
                // Clears the field that points at this task once its work starts.
                NavBrowser.this.mapManagerTask = null;
                IconLoader.resetCaches();
                NavBrowser.this.mapManager.loadMapsFromCache(update, uithread);
                Thread.sleep(100L);
            }

            @Override
            public void onComplete() {
                if (error == null) {
                    if (update == 0 || loadFonts) {
                        NavBrowser.this.mapManager.setKeepAlive(loadFonts);
                        NavBrowser.this.mapManager.onResume(loadFonts);
                        uithread.countDown();
                        if (loadFonts) {
                            return;
                        }
                    } // endif first time show gui
                    if (initPanel[0]) {
                        uithread.countDown();
                    }
                } else if (!NavBrowser.this.mapManager.changed) {
                    AppLog.logError(StringTable.err0006MapManagement, error);
                    error.printStackTrace();
                }
                initPanel[0] = false;
            }
        });
    }

    /**
     * Static entry to STARTUP_QUEUE, used by checkVersion, initDirectories, onNewIntentUri and
     * postTask.
     */
    public static void enqueueStartupTask(Runnable action, app.core.ExecutorId type) {
        STARTUP_QUEUE.post(action, type);
    }

    /** Returns the map slots searched when a map is opened */
    private app.map4.MapView[] getMapSlots() {
        return new app.map4.MapView[] { map2d, perspectiveMap, terrainMap, navigationMap };
    }

    /**
     * Collects the search sources. First come all POI stores of the freshly reset PoiManager. Then
     * a FileStoreSource is added for each entry under db and net/locationdb, except .mf files,
     * with any trailing slash cut off. For example, "db/places/" becomes "db/places". On an error
     * the sources found so far are returned.
     */
    private ObjectList<waypoint.Provider> getSearchSources() {
        ObjectList<waypoint.Provider> result = new ObjectList<>();
        try {
            ObjectList<String> dbs = new ObjectList<>();
            app.io.FileJob.collectFiles(storageDirs.getPath("db"), dbs, "*");
            app.io.FileJob.collectFiles(storageDirs.getPath("net/locationdb"), dbs, "*");
            app.poi4.PoiManager.getInstance().reset();
            for (app.poi4.AreaSource ld : app.poi4.PoiManager.getInstance().getAllStores()) {
                result.add(ld);
            }
            for (String onyxdb : dbs) {
                if (!onyxdb.endsWith(".mf")) {
                    if (onyxdb.endsWith("/")) {
                        onyxdb = onyxdb.substring(0, onyxdb.length() - 1);
                    }
                    result.add(new app.filestore.FileStoreSource(onyxdb));
                }
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("Loading location DBs failed " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Opens the map manager with update mode 0. When the manager is ready, the layer menu is
     * scheduled on the UI thread, and then the manager is passed on to menuSetter.
     */
    private void openMapManager(final app.core.ValueConsumer<app.maps2.MapManagerScreen> menuSetter) {
        showMapManager(0, null, false, new app.core.ValueConsumer<app.maps2.MapManagerScreen>() {
            @Override
            public void apply(final app.maps2.MapManagerScreen manager) {
                app.ui3.AppController.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showLayerMenu(manager);
                    }
                });
                if (menuSetter != null) {
                    menuSetter.apply(manager);
                }
            }
        }, false);
    }

    /** Shows the map switcher over the map: the map manager, overlays, POI categories, tours and 3D. */
    private void showLayerMenu(app.maps2.MapManagerScreen manager) {
        final app.poi4.PoiManager pois = app.poi4.PoiManager.getInstance();
        // The filter dialog's two hooks write straight to PoiManager: onWeatherChanged toggles the
        // POI display, and onCategoriesChanged stores the chosen categories.
        layerMenu = new app.maps2.LayerMenu(manager, new app.filters.CategoryFilterDialog(pois.getEnabledCategories(), pois.isPoisEnabled()) {
            @Override
            protected void onWeatherChanged(boolean show) {
                pois.setPoisEnabled(show);
            }

            @Override
            protected void onCategoriesChanged(ObjectList<Integer> selectedCategories) {
                pois.saveCategories(selectedCategories);
            }
        }, new app.maps2.MapSettingsScreen(pois, location.nav.TourSearchManager.getInstance()),
                new fendelor.apps.common.OperationForm(StringTable.threeDLabel));
        // Needs currentMap and mapScreen, which registerSettings creates.
        layerMenu.selectLayers(null, currentMap.getOverlay(), pois.getEnabledCategories(), pois.isPoisEnabled());
        mapScreen.onResult(layerMenu);
    }

    /**
     * Created on first use. checkVersion starts it only when the master version changes.
     */
    private initstep.InitStepRunner getMigrator() {
        if (migrator == null) {
            migrator = new initstep.InitStepRunner(this, AppRoot.getInstance());
        }
        return migrator;
    }

    private interaction.InteractionRegistry getUpgradeCheck() {
        if (upgradeCheck == null) {
            upgradeCheck = new interaction.InteractionRegistry();
        }
        return upgradeCheck;
    }

    /**
     * Handed to enableDeviceId. On an error it clears the stored device id and logs the error.
     */
    private app.core.ValueConsumer<Exception> createDeviceIdErrorHandler() {
        return new app.core.ValueConsumer<Exception>() {
            @Override
            public void apply(Exception e) {
                fendelor.apps.common.DeviceIdentity.clearStoredId();
                AppLog.logError(StringTable.err0187HardwareId, e);
            }
        };
    }

    /**
     * Where supported, registers the display orientation setting with default 0 and applies the
     * stored value at once. When headless, the setting's own listener applies a change; otherwise
     * AppRoot's shared listener is used. A failure is kept in startupError for checkStartup.
     */
    private void initDisplayFormat() {
        StringCallback defaultListener = AppRoot.listener;
        StringCallback listener = settings.AppSettings.instance.isHeadless() ? new StringCallback() {
            @Override
            public void onValue(String name) {
                int dispformat = AppRoot.getInstance().getInt("disp.format");
                app.ui2.OrientationController.instance.setOrientationMode(NavBrowser.instance, dispformat);
            }
        } : defaultListener;

        if (settings.AppSettings.instance.supportsDisplayFormat()) {
            try {
                AppRoot.getInstance().addWithCallback("disp.format", "0",
                        new MenuEntry(TextStyle.PRESET_DISPLAY, 3, 2, StringTable.displayOrientation,
                                StringTable.displayOrientationDesc, new ArrayValueOptions(StringTable.displayOrientationOptions), listener));
                int dispformat = AppRoot.getInstance().getInt("disp.format");
                app.ui2.OrientationController.instance.setOrientationMode(instance, dispformat);
            } catch (Throwable ee) {
                startupError = ee;
            }
        }
    }

    /**
     * Has to run before getTrackManager, which passes trackSearch to the track dialog.
     */
    private void createTrackSearch() {
        trackSearch = new ItemSet();
    }

    /**
     * Registers the storage settings once: the app directory, the hardware id option and the
     * legacy-directory check. It then sets up the track settings, the GPS reader and the map
     * catalog. startupStep marks each stage from 301 to 307; a repeat call only sets 301 and
     * returns.
     */
    private void registerStorageSettings() {
        startupStep = 301;
        if (storageSettingsRegistered) return;
        ValueOptions onus = MenuEntry.NO_FILTER;

        AppRoot.getInstance().addWithCallback("app", "",
                new MenuEntry(TextStyle.PRESET_STORAGE, 1, 28, StringTable.appDirectory, StringTable.workDirectoryPath, onus,
                        new StringCallback() {
            @Override
            public void onValue(String name) {
                // Normalizes the app directory. An empty value clears maps_hash. A path whose last
                // part is not navbr gets navbr/ joined to it, and that directory is created. A
                // navbr path without a trailing slash gets one.
                String front = AppRoot.getInstance().getProperty(name);
                if (front.trim().length() < 1) { // Clear mapfolders
                    AppRoot.getInstance().setProperty("maps_hash", "");
                    return;
                }
                if (!app.io.FileJob.fileName(front).equals("navbr")) {
                    String dir = FileJob.joinPath(front, "navbr/");
                    app.io.FileJob.createDirectories(dir);
                    AppRoot.getInstance().setProperty(name, dir);
                } else if (!front.endsWith("/")) {
                    String dir = front + "/";
                    AppRoot.getInstance().setProperty(name, dir);
                }
            }
        }).setHost(MapStorageManager.instance.createMenuItem(storageDirs)));

        AppRoot.getInstance().addWithCallback("deviceId", settings.AppSettings.instance.hasDeviceId() ? "true" : "false",
                new MenuEntry(TextStyle.PRESET_STORAGE, 2, 34, StringTable.useHardwareId, StringTable.useHardwareIdDesc,
                        onus, new StringCallback() {
            @Override
            public void onValue(String name) {
                // Turning the option on enables the device id with the error handler. In both
                // cases the device directory is reset.
                if ("true".equals(AppRoot.getInstance().getProperty(name)))
                    settings.AppSettings.instance.enableDeviceId(NavBrowser.this.createDeviceIdErrorHandler());
                else
                    settings.AppSettings.instance.disableDeviceId();
                fendelor.apps.common.DeviceIdentity.resetDeviceDir();
            }
        }));

        AppRoot.getInstance().addWithCallback("keepLegacyDir", "true",
                new MenuEntry(TextStyle.PRESET_STORAGE, 2, 42, StringTable.checkAppDirectoryOnStart, StringTable.checkAppDirectoryDesc,
                        onus, new StringCallback() {
            @Override
            public void onValue(String name) {
                settings.AppSettings.setKeepLegacyDir("true".equals(AppRoot.getInstance().getProperty(name)));
            }
        }));

        startupStep = 302;
        TrackManagementDialog.registerSettings();
        startupStep = 303;
        gps.GpsReceiver.registerReader();

        startupStep = 305;
        mapcatalog.MapCatalog.init();

        storageSettingsRegistered = true;
        startupStep = 307;
    }

    /**
     * Clears the app's singletons, caches and services so a later start begins from nothing. With
     * later true the work runs on the UI thread; otherwise it runs at once. The current instance
     * is marked for a first start before it is dropped. An exception skips the remaining steps and
     * is only printed.
     */
    public static void resetStatics(boolean later) {
        final Runnable doWork = new Runnable() {
            @Override
            public void run() {
                try {
                    NavBrowser self = NavBrowser.instance;
                    if (self != null) self.firstStart = true;

                    settings.AppSettings.reset();
                    NavBrowser.instance = null;
                    app.ui3.AppController.dispose();
                    app.core.TaskExecutor.reset();
                    app.maps2.MapDescriptors.reset();
                    app.filestore.FileRecordStore.clearCache();
                    gps.GpsScreen.clearCurrent();
                    gps.GpsReceiver.reset2();
                    MainMenuScreen.resetExtension();
                    statistics.RouteSettingsRegistry.reset();
                    mapcatalog.MapCatalog.reset();
                    app.geo.LocationProvider.reset2();
                    app.geo.SearchPage.clearCurrent();
                    app.dial.ContactPicker.reset();
                    app.dial.NmsListScreen.clearInstance();
                    app.dial.SmsGateway.clearInstance();
                    app.dial.NmsEditScreen.reset();
                    TrackManagementDialog.resetSettingsRegistration();
                    MenuEntry.resetCaches();
                    app.io.PackLoader.release();
                    app.poi4.PoiManager.destroy();
                    io.RecordStores.reset();
                    IconLoader.resetCaches();
                    StorageDirs.reset();
                    app.dial.NmsRecord.reset();
                    TrialTimer.reset();
                    fendelor.apps.common.AppContext.clearApplication();
                    power.PowerState.reset();
                    app.map4.MapMemory.reset();
                    colors.TrackColors.reset();
                    app.geo3.RendererRegistry.resetRenderer();
                    app.plugin.PluginManager.shutdown();
                    MainMenuScreen.resetExtension();
                    app.io.HttpClient.shutdown();
                    OverlayManager.reset();
                    services.Services.setImplementation(null);
                    app.ui3.ProgressDisplay.clearInstance();
                    NavBrowser.instance = null;
                    support.Statistics.flush();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // end run
        }; // end doWork

        if (later) {
            app.ui3.AppController.runOnUi(doWork);
        } else {
            doWork.run();
        }
    }

    /**
     * Reopens the last opened track and map from the application state, then restores the widget
     * state. A track inside a .pk package is reopened only when its TrackInfo is flagged or the
     * trial level check passes; otherwise no track is shown. For example, "tours/a.pk/t1" gives
     * the package path "tours/a.pk". A failing track open clears the stored track. A later failure
     * marks the map manager for reload and clears the last map.
     */
    private void restoreLastState() {
        try { // last active track
            String mCurrentTrack = getApplicationState().mCurrentlyOpenedTrack;
            if (mCurrentTrack != null && mCurrentTrack.length() > 0) {
                try {
                    int posPK = mCurrentTrack.indexOf(".pk");
                    if (posPK > 0) {
                        app.tour2.TrackInfo lic = new app.tour2.TrackInfo(mCurrentTrack.substring(0, posPK + 3), "");

                        if (lic.isFlagged() || TrialTimer.checkLevel(0)) {
                            setOpenTrack(app.track3.Track.open(TrackErrorConfig.getInstance().withFlags(false, true), mCurrentTrack));
                            activeTrack.setDisplayName(lic.trackId);
                        } else {
                            setOpenTrack(null);
                        }
                    } else if (app.io.FileJob.existsSimple(mCurrentTrack)) {
                        setOpenTrack(app.track3.Track.open(TrackErrorConfig.getInstance().withFlags(false, true), mCurrentTrack));
                    }
                } catch (Exception ee) {
                    try {
                        getApplicationState().setCurrentlyOpenedTrack(null).save();
                    } catch (Exception unableToSave) {
                        // no handling
                    }
                }
            }
            // last opened map
            ApplicationState.MapState mLastOpenedMap = fendelor.apps.common.AppContext.getApplication().getApplicationState()
                    .mLastOpenedMap;
            if (null != mLastOpenedMap) {
                app.atlas.MapDescriptor2 lastMapDesc = app.atlas.OfflineMap.findMapByIdentifier(mLastOpenedMap.mMapId);
                if (null != lastMapDesc) {
                    loadMap(lastMapDesc, mLastOpenedMap.getMapLayerState(), app.map4.MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
                    // trackOpened is posted only when a map was restored too.
                    if (activeTrack != null) fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.trackOpened, activeTrack);
                }
            }

            app.ui3.AppController.getPlatform().getDisplayable().restoreState(getApplicationState().mWidgetSystemState);

        } catch (Exception e) {
            app.maps2.MapManagerScreen.pendingReload = true;
            try {
                getApplicationState().clearLastMap().save();
            } catch (Exception unableToSave) {
                // no handling
            }
            AppLog.logErrorTrace("load last map failed!", e);
        }
    }

    /**
     * Shows a map in the view matching its type. The type is taken from the descriptor when asked
     * for, and the current view state is kept when none is given. Views of other types are hidden;
     * the last view of the type wins, and with none the call throws. The open track stays only if
     * it has more than one point and both its corner points lie on the map; otherwise discard
     * closes it. The last map is saved and mapOpened posted even when the view's loadMap returns
     * false.
     */
    private synchronized boolean loadMap(final app.atlas.MapDescriptor2 mapDescriptor, app.maps2.TileRequest view,
            app.map4.MapView.MapType type) throws Exception {
        if (mapDescriptor == null) return false;

        // A map whose minimum zoom is 7 or less turns overview mode on. For example, minZoom 5
        // sets it and 8 clears it.
        fendelor.apps.common.AppContext.setOverview(mapDescriptor.minZoom <= 7);
        if (type == app.map4.MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR) {
            type = mapDescriptor.getMapType();
        }

        // The map screen is detached while views switch and added back on both paths, including
        // the not-found throw.
        gpsClient.removeListener(mapScreen);

        if (mapDescriptor instanceof app.atlas.MapDescriptor) {
            ((app.atlas.MapDescriptor) mapDescriptor).updateScale();
        }

        if (view == null && null != currentMap) view = currentMap.getViewState();

        app.map4.MapView[] mapSlots = getMapSlots();
        app.map4.MapView mapToOpen = null;
        for (app.map4.MapView slot : mapSlots) {
            if (slot != null) {
                if (slot.getMapType() == type) {
                    mapToOpen = slot;
                } else {
                    slot.hide2();
                }
            }
        }
        if (mapToOpen == null) {
            gpsClient.addListener(mapScreen);
            throw new Exception("#MapNotFound " + type);
        }

        // The platform's own controls are active only for views without controls of their own.
        app.ui3.AppController.getPlatform().setActive(!mapToOpen.hasOwnControls());

        currentMap = mapToOpen;
        mapToOpen.finish();
        currentMap.invalidate();

        gpsClient.addListener(mapScreen);

        try {
            // descriptor has to be set before setting the track
            if (currentMap.loadMap(mapDescriptor, view)) {
                showMapStartupInfo(mapDescriptor, type);

                support.Statistics.getInstance().mapsOpened++;
                mapScreen.showMap(currentMap, false);

                if (activeTrack != null) {
                    if (activeTrack.getPointCount() > 1
                            && currentMap.getDescriptor().contains2(activeTrack.getNorthWest())
                            && currentMap.getDescriptor().contains2(activeTrack.getSouthEast())) {
                        // A packed track also needs its TrackInfo flagged or the trial level check
                        // to pass before it is drawn.
                        if (activeTrack.isPacked()) {
                            if (new app.tour2.TrackInfo(activeTrack.getDirectory()).isFlagged() || TrialTimer.checkLevel(0)) {
                                currentMap.setTrack(activeTrack);
                            }
                        } else {
                            currentMap.setTrack(activeTrack);
                        }
                    } else {
                        discard();
                    }
                }

                // The recording, or else the auto track that followed it, is drawn on the new
                // view.
                if (recordingTrack != null) {
                    currentMap.setTrackData(recordingTrack);
                } else if (lastRecording != null) {
                    currentMap.setTrackData(lastRecording);
                }
            }
        } catch (Exception e) {
            AppLog.logInfo("ERR " + e, 30);
            e.printStackTrace();
        }

        if (trackFollower != null) {
            trackFollower.update();
        }
        getApplicationState()
                .setLastMap(mapDescriptor.getMapType(), mapDescriptor.getRelativePath(), null)
                .save();

        fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.mapOpened, mapDescriptor);

        return true;
    }

    /**
     * Returns false and shows an alert when less than 32000000 bytes are free in the app
     * directory. A failed query or skip counts as enough space. In the alert, style 7 closes the
     * app. The other command runs initDirectories again with the space check skipped when retry is
     * set, and otherwise also closes the app.
     */
    private boolean checkFreeSpace(boolean skip, boolean retry) {
        // warn if the storage looks too small for program and maps
        boolean isSDSpace;
        if (!skip) {
            try {
                isSDSpace = app.storage.FileSystem.getAvailableSpace(storageDirs.getAppName()) < 32000000L;
            } catch (Throwable ee) {
                isSDSpace = false;
            }
        } else {
            isSDSpace = false;
        }

        if (isSDSpace) {
            javax.microedition.lcdui.Alert sd = new javax.microedition.lcdui.Alert(
                    StringTable.lowSdSpace, StringTable.removeNetMapHint, null,
                    javax.microedition.lcdui.ScreenFilter.FILTER_E);
            sd.addCommand(new javax.microedition.lcdui.Command(StringTable.exit, 7, 1));
            sd.addCommand(new javax.microedition.lcdui.Command(StringTable.ignore, 8, 2));
            sd.setCommandListener(new javax.microedition.lcdui.CommandListener() {
                @Override
                public void commandAction(javax.microedition.lcdui.Command idx, Displayable who) {
                    if (idx.getStyle() == 7)
                        fendelor.apps.common.AppContext.getApplication().setFullscreen(false);
                    else if (retry)
                        NavBrowser.this.initDirectories(false, true, null);
                    else
                        fendelor.apps.common.AppContext.getApplication().setFullscreen(false);
                }
            });
            sd.setTimeout(-2);
            app.ui3.AppController.getPlatform().setCurrentWithTransition(sd, app.ui3.AppController.getPlatform().getCurrent());
            return false;
        } // endif sd space not enough
        return true;
    }

    /**
     * Counts any GPS state but 3 as active. Gives false before gpsClient exists.
     */
    @Override
    public boolean isRecording() {
        app.geo.LocationProvider client = gpsClient;
        return client != null && 3 != client.getState();
    }

    /**
     * The map screen's context, or null when the map screen has not been built yet or setPaused
     * has cleared it.
     */
    @Override
    public app.core.Processor getMapView() {
        app.map4.MapLayer screen = mapScreen;
        return screen != null ? screen.getContext() : null;
    }

    /**
     * Loads the state from statePersistor on the first call and caches it. Without a persistor, or
     * on a load error, a new state is used. A call made before initialize creates statePersistor
     * therefore caches an empty state, and later calls keep it. The cached state gets an external
     * saver that writes at once through saveApplicationState.
     */
    @Override
    public ApplicationState getApplicationState() {
        ApplicationState state = null;
        try {
            if (applicationState == null) {
                ObjectStore persistor = statePersistor;
                if (persistor != null) {
                    state = (ApplicationState) persistor.load(ApplicationState.class);
                }
            }
        } catch (Exception ee) {
            AppLog.logErrorTrace("#getApplicationState", ee);
        }

        if (applicationState == null) {
            if (state == null) state = new ApplicationState();
            applicationState = state;
            state.setExternalSaver(new ApplicationState.ExternalSaver() {
                @Override
                public void save() {
                    NavBrowser.this.saveApplicationState(true);
                }
            });
        }

        return applicationState;
    }

    /**
     * Writes the cached state through statePersistor, at once or on the background executor. With
     * no state or no persistor it only logs.
     */
    public void saveApplicationState(boolean immediate) {
        ApplicationState out = applicationState;
        final ObjectStore sisto = statePersistor;
        if (out == null) {
            AppLog.logErrorLine("saveApplicationState: state == null");
            return;
        }
        if (sisto == null) {
            AppLog.logErrorLine("saveApplicationState: persistor == null");
            return;
        }
        try {
            // defer saving or do immediate save
            final app.core.ExecutorId type = immediate ? app.core.ExecutorId.IMMEDIATE : app.core.ExecutorId.BACKGROUND;
            sisto.saveWithMode(out, ApplicationState.class, type);
        } catch (Exception e) {
            AppLog.logErrorLine("saveApplicationState failed " + e);
        }
    }

    /**
     * Moves the file into the recyle directory. The new name is the file's base name, a dash, the
     * current time in milliseconds and its extension. Failures are logged.
     */
    @Override
    public void removeSetting(String path) {
        try {
            app.storage.FileOps.moveByName(path,
                    app.io.FileJob.joinPath(fendelor.apps.common.AppContext.getApplication().getDirectory("recyle"),
                    app.io.FileJob.baseName(path) + "-" + System.currentTimeMillis() + app.io.FileJob.extension(path)), null);
        } catch (Exception e) {
            AppLog.logErrorTrace("Recycle failed " + path + " / " + e.getMessage(), e);
        }
    }

    @Override
    public String getSetting(String idx) {
        return getDeviceProperty(idx);
    }

    @Override
    public fendelor.apps.common.ResultCallback getMapCommandHandler() {
        return mapSettings;
    }

    /**
     * Casts currentMap, so it gives null once the maps are closed.
     */
    @Override
    public fendelor.apps.common.TrackView getTrackView() {
        return (fendelor.apps.common.TrackView) currentMap;
    }

    /**
     * Listener of the sync PIM setting, registered with this instance. When the setting is on, the
     * address list is reloaded in the background, the setting is turned back off, and success or
     * the error is logged. Other names are ignored.
     */
    @Override
    public void onValue(String v) {
        if (v.equals("sync PIM") && AppRoot.getInstance().hasKey(v)) {
            app.core.TaskExecutor.runDefault(new Task() {
                @Override
                public void onInit() {
                    app.dial.NmsRecord.loadAddressList(true);
                }

                @Override
                public void onComplete() {
                    try {
                        AppRoot.getInstance().setProperty(v, "false");
                    } catch (Exception e) {
                        error = e;
                    }
                    Throwable s = error;
                    if (s == null)
                        AppLog.logNotice(StringTable.completedSuccessfully);
                    else
                        AppLog.logError("PIM Error!", s);
                }
            });
        } // endif
    }

    /**
     * Same as setRecording(false): the recording is closed without a message and an auto track
     * takes its place.
     */
    public void endRecording() { // ends recording
        setRecording(false);
    }

    @Override
    public fendelor.apps.common.LocationListenerRegistry getLocationListeners() {
        return gpsClient;
    }

    @Override
    public void handleUrl(app.maps.MapUrl request) {
        onNewIntentUri(request);
    }

    /**
     * Full start. It resets static state, creates the UI controller, registers this instance and
     * makes the splash screen. The splash screen's onReady runs checkStartup before and after
     * initPlatform and initDisplayFormat, and only then initServices and resume. starting stays
     * true until onReady returns, so onResumeApp skips its own resume meanwhile. When headless,
     * onReady runs at once without showing the splash.
     */
    @Override
    protected void onInit() {
        starting = true;

        // Has to come first: it clears instance and AppContext, which are set again right after.
        resetStatics(false);
        app.ui3.AppController.initialize(display = javax.microedition.lcdui.DisplayManager.getDisplay(this));
        instance = this;
        fendelor.apps.common.AppContext.setApplication(this);

        splash = new SplashScreen(null, "l_logo.png") {
            @Override
            public void onReady() {
                if (NavBrowser.this.checkStartup()) {
                    NavBrowser.this.initPlatform();
                    NavBrowser.this.initDisplayFormat();
                    if (NavBrowser.this.checkStartup()) {
                        NavBrowser.this.initServices();
                        NavBrowser.this.resume();
                    }
                } // endif
                NavBrowser.this.starting = false;
            }
        };

        startupStep = 4;
        if (settings.AppSettings.instance.isHeadless()) {
            splash.onReady();
        } else {
            display.setCurrent(splash);
            splash.repaint();
            splash.restart();
        }
    }

    /**
     * Creates the locator and resumes the location handler when there is one.
     */
    @Override
    protected void onStartServices(Object o1) {
        positioning.LocationServices.getInstance().getLocator();
        locating.LocationHandler handler = positioning.LocationServices.getInstance().getLocationHandler();
        if (handler != null) {
            handler.resume();
        }
    }

    @Override
    public app.history.EntryStore getBookmarks() {
        if (bookmarks == null) {
            bookmarks = new app.history.HistoryStore("bookmarks.txt", 0, false);
        }
        return bookmarks;
    }

    @Override
    public fendelor.apps.common.Logger getLogger() {
        app.map4.MapLayer screen = mapScreen;
        return screen != null ? screen.gpsIndicator : null;
    }

    @Override
    public fendelor.apps.common.TaskScheduler getScheduler() {
        return app.poi4.PoiManager.getInstance();
    }

    @Override
    public void flushLogs() {
        io.Buffers.flush();
        AppLog.close(false);
    }

    /**
     * Starts the GPS in mode 1 on the location executor and activates the indicator and the
     * position button. A pending timeout is dropped, so its identity check makes it do nothing. On
     * failure the stored GPS-connected flag is cleared and a warning shown.
     */
    @Override
    public void reconnectGps() {
        app.core.TaskExecutor.runOn(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NavBrowser.this.gpsTimeout != null) {
                        NavBrowser.this.gpsTimeout = null; // not cancelled, just forgotten
                    }
                    NavBrowser.this.gpsClient.startWithMode(1);
                    NavBrowser.this.mapScreen.gpsIndicator.setActive(true);
                    if (!app.map4.MapLayer.posButton.hasFlag(64)) {
                        app.map4.MapLayer.posButton.setFlag(2);
                    }
                } catch (Exception e) {
                    try {
                        NavBrowser.this.getApplicationState().setGpsConnected(false).save();
                    } catch (Exception ee) {
                        // ignore
                    }
                    app.ui3.AppActions.showWarning(StringTable.error, StringTable.gpsConnectFailed);
                    AppLog.logErrorTrace("reconnect to GPS failed!", e);
                }
            } // end run
        }, app.core.ExecutorId.LOCATION);
    }

    /**
     * Gives 0 when the update setting is missing or unreadable.
     */
    @Override
    public int getUpdateCount() {
        try {
            return AppRoot.getInstance().getInt("update");
        } catch (Exception e) {
            AppLog.logErrorTrace("getUpdateCount failed? " + e.getMessage(), e);
            return 0;
        }
    }

    @Override
    public void postTask(Runnable action, app.core.ExecutorId type) {
        enqueueStartupTask(action, type);
    }

    /**
     * Stops the GPS, clears flags 2 and 64 of the position button and stores the GPS as not
     * connected. Errors after the stop are ignored.
     */
    @Override
    public void disconnectGps() {
        gpsClient.stop();
        try {
            app.map4.MapLayer.posButton.clearFlag(2);
            app.map4.MapLayer.posButton.clearFlag(64);
            getApplicationState().setGpsConnected(false).save();
        } catch (Exception e) {
            // ignore exception when already disconnected
        }
    }

    /**
     * The app has been paused -> save the state and stop the GPS if configured
     */
    @Override
    protected synchronized void onPauseGame() {
        try {
            if (map2d != null) {
                saveState(true, false, true);
            }
            // An open track with a named waypoint keeps the GPS running in the background, as do
            // charging, a running recording and any GPS state other than 1.
            boolean playing = activeTrack != null && activeTrack.hasNamedWaypoint();
            if (gpsClient != null) {
                if (power.PowerState.getInstance() != null
                        && !power.PowerState.getInstance().isPluggedIn()
                        && recordingTrack == null && !playing && gpsClient.getState() == 1) {
                    try {
                        // Only with the background setting on. The view's following state is kept
                        // so onResumeApp can restore it.
                        if (AppRoot.getInstance().hasKey("gps deactivate background")) {
                            followGpsBeforePause = currentMap.getViewState().active;
                            gpsPausedInBackground = true;
                            gpsClient.stop();
                        } // endif
                    } catch (Exception e) {
                        // ignore
                    }
                }
                app.map4.MapLayer2D trackbar = map2d;
                // With no track on the 2D view, the map screen stops receiving fixes while paused.
                if (trackbar != null && trackbar.getTrack() == null) {
                    gpsClient.removeListener(mapScreen);
                }
            } // endif gpsclient exists
            app.map4.MapView map = currentMap;
            if (map != null) {
                map.pause();
            }
            fendelor.apps.common.AppContext.fireEvent(fendelor.apps.common.AppEventListener.appPaused, null);
        } catch (Exception nee) {
            AppLog.logErrorTrace("Exception pauseApp: ", nee);
        }
    }

    /**
     * Shuts the app down. It stops the toggle service, then closes the maps, saving the state
     * unless unconditional, or ends a recording when no map is shown. It saves the trial time,
     * stops the GPS, destroys all four views, closes the SMS connection and the log, and schedules
     * resetStatics on the UI thread.
     */
    @Override
    protected void setPaused(boolean unconditional) {
        if (services.Services.getInstance().createToggleService() != null
                && services.Services.getInstance().createToggleService().isEnabled()) {
            services.Services.getInstance().createToggleService().stop();
        } // endif
        // the statistics pages go with the views
        app.stats.StatManager.release();
        if (currentMap != null) {
            if (gpsClient != null) {
                gpsClient.removeListener(mapScreen);
            }
            io.RecordStores.closing = true;
            closeMaps(!unconditional);
        } else if (recordingTrack != null) {
            try {
                endRecording();
            } catch (Exception e) {
                // ignore
            }
        } // endif

        TrialTimer.saveElapsed();

        if (gpsClient != null && gpsClient.getState() != 3) {
            gpsClient.stop();
        }

        if (perspectiveMap != null) {
            perspectiveMap.destroy();
            perspectiveMap = null;
        }
        if (terrainMap != null) {
            terrainMap.destroy();
            terrainMap = null;
        }
        if (map2d != null) {
            map2d.destroy();
            map2d = null;
        }
        if (navigationMap != null) {
            navigationMap.destroy();
            navigationMap = null;
        }
        currentMap = null;
        mapScreen = null;

        if (nmsService != null)
            app.dial.SmsGateway.closeConnection();

        recordingTrack = null;
        AppLog.close(true);
        resetStatics(true);
    }

    /**
     * Opens the NMS editor. With showCurrLoc it passes the current position and needs a valid one;
     * otherwise it only shows an alert. A given record is loaded into the editor. Leaving the
     * editor returns to the refreshed map screen. currentMap must exist.
     */
    @Override
    public void openNmsEditor(final app.dial.NmsRecord creator, final boolean showCurrLoc) {
        app.geo2.Coordinate currentLoc = currentMap.getLocation();

        if (showCurrLoc == false || (currentLoc != null && currentLoc.isValid())) {
            app.dial.NmsEditScreen editor = app.dial.NmsEditScreen.openWithLocation(new app.ui3.PayloadTask() {
                @Override
                public void execute() {
                    app.ui3.AppController.getPlatform().setCurrent(NavBrowser.this.mapScreen);
                    NavBrowser.this.mapScreen.refresh();
                }
            }, showCurrLoc == false ? null : currentLoc);

            if (creator != null) {
                editor.load(creator);
            }
            editor.refreshScreen();
        } else
            app.ui3.AppActions.showAlert("NMS", StringTable.noValidPositionToSend);
    }

    /**
     * For a shown 2D map that passes the usability check, starts a download at the map's current
     * scale with its track. Other map types only get a notice.
     */
    @Override
    public void hideDialog() {
        if (currentMap != null) {
            if (currentMap.getMapType() != app.map4.MapView.MapType.MAP_TYPE_2D) {
                app.ui3.AppActions.showNotice(StringTable.information, StringTable.threeDModeOnly2D);
            } else if (app.maps2.MapDownloadTask.checkMapUsable(currentMap.getDescriptor(), false)) {
                app.maps2.MapDownloadTask.startDownload((app.atlas.OfflineMap) currentMap.getDescriptor(),
                        (int) currentMap.getScale(), currentMap.getTrack(), true, 100);
            }
        }
    }

    @Override
    public final boolean isMapVisible() {
        return fendelor.apps.common.AppContext.gpsAvailable;
    }

    @Override
    protected void onBackConfirmed() {
        confirmExit();
    }

    @Override
    public app.events.AppEventRegistry getEventRegistry() {
        return feedbackStore;
    }

    /**
     * Runs checkRequirements, then fails with a message when startupError is set or the
     * requirements are not met. The startupError message carries startupStep, which is 6 at that
     * point. The checkRequirements here returns true.
     */
    protected boolean checkStartup() {
        boolean ok = requirementsMet = checkRequirements(requirementsInfo = new StringBuffer());
        startupStep = 6;
        if (startupError != null) {
            app.ui3.AppActions.showNavigableMessage(StringTable.error, StringTable.err0004Start + " " + startupStep + " " + startupError, false);
            return false;
        }
        startupStep = 124;
        if (!ok) {
            app.ui3.AppActions.showNavigableMessage(StringTable.error, StringTable.err0122JavaApis, false);
            return false;
        }
        startupStep = 125;
        return true;
    }

    /**
     * After a track operation (saved as GPX, merged) has shown the main screen: redraws the map
     * with its tracks.
     */
    @Override
    public void refresh() {
        try {
            mapScreen.refresh();
        } catch (Exception e) {
            AppLog.logErrorTrace("reopenTrackGuiApp", e);
        }
    }

    /**
     * Handles an incoming map URL in a STARTUP_QUEUE task on the fetch executor. The share handler
     * is created on first use. The handler's messages are logged as notices on the UI thread.
     */
    @Override
    protected void onNewIntentUri(app.maps.MapUrl request) {
        app.core.ValueConsumer messenger = new app.core.ValueConsumer<String>() {
            @Override
            public void apply(String message) {
                app.ui3.AppController.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.logNotice(message);
                    }
                });
            }
        };
        enqueueStartupTask(new Runnable() {
            @Override
            public void run() {
                if (NavBrowser.this.shareHandler == null) {
                    NavBrowser.this.shareHandler = new storage.ShareHandler();
                }
                NavBrowser.this.shareHandler.createTask(NavBrowser.this.shareHandler, request, messenger).run();
            }
        }, app.core.ExecutorId.FETCH);
    }

    /**
     * Defaults to true when unset. A read error gives false, which skips the legacy-path checks in
     * requestStorageDialogs.
     */
    public boolean keepLegacyDir() {
        try {
            return AppRoot.getInstance().getBoolean("keepLegacyDir", true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops the current recording: it closes it and starts an auto track in its place. trackStop
     * is posted once, from the recording's close actions when there is a recording, and at once
     * otherwise.
     */
    @Override
    public void setRecording(boolean showMessage) {
        mapScreen.setRecordButton(true);
        Runnable stopped = new Runnable() {
            @Override
            public void run() {
                fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.trackStop, null);
            }
        };
        // the stop is told once the recording's file is written
        app.track3.Track current = recordingTrack;
        if (current != null) {
            current.addCloseAction(stopped);
        }
        closeRecording(true, showMessage);
        if (current == null) {
            stopped.run();
        }
    }

    @Override
    public boolean supportsNms() {
        return settings.AppSettings.instance.supportsNms();
    }

    protected boolean checkRequirements(StringBuffer info) {
        return true;
    }

    /**
     * Makes the given track the recording. With save, the last auto track's points are copied into
     * it first. An earlier recording is closed without message or successor when the new track has
     * a path. A GPS listener is attached and the track drawn on the map. A track with a path posts
     * trackStart, opens the recording statistics and counts the start; a null or path-less track
     * only resets the record button.
     */
    @Override
    public void addTrack(final app.track3.Track oldtrack, boolean save) {
        if (save) {
            app.track3.Track last = lastRecording;
            if (last != null) {
                app.track3.TrackUtils.copyPoints(last, oldtrack);
            }
        }
        lastRecording = null;
        app.track3.Track previous = recordingTrack;
        if (previous != oldtrack) {
            if (previous != null && oldtrack != null && oldtrack.getPath() != null) {
                closeRecording(false, false);
            }
            recordingTrack = oldtrack;
        } // endif

        if (oldtrack != null) {
            recordingTrack.setAutoSave(true);
            app.track4.LocationRecorder listener = new app.track4.LocationRecorder(oldtrack);
            recordingListener = listener;
            gpsClient.addListener(listener);
        }
        currentMap.setTrackData(oldtrack);
        if (recordingTrack != null) {
            recordingTrack.stop();
        }

        if (oldtrack != null && oldtrack.getPath() != null) {
            fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.trackStart, oldtrack);
            // the recording's statistics page over the map
            app.ui3.AppController.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // pages are views: none once the window is gone (a track reopened on exit)
                    if (javax.microedition.midlet.MIDlet.getContext() == null)
                        return;
                    new statistics.RecordingStatisticsScreen(app.stats.StatManager.getInstance()).activate();
                }
            });
            mapScreen.setRecordButton(false);
            support.Statistics.getInstance().recordingsStarted++;
        } else {
            mapScreen.setRecordButton(true);
        }
    }

    /**
     * Adds the current position as a target point through addPoint. A 3D map only gets a notice.
     */
    @Override
    public void setLocationAsTarget() {
        if (currentMap != null) {
            if (currentMap.getMapType() == app.map4.MapView.MapType.MAP_TYPE_3D) {
                app.ui3.AppActions.showNotice(StringTable.information, StringTable.threeDModeOnly2D);
            } else {
                addPoint(null, fendelor.apps.common.Consent.ALLOWED, null);
            }
        }
    }

    @Override
    public void finishTrack(final app.track3.Track f, final boolean asOld, final fendelor.apps.common.Consent callbackForMove) {
        // Looks for a map that covers the track's positions, starting from the open map;
        // MapOpenCallback then opens the map and the track. Its map list is a dialog, made on the
        // UI thread (a downloaded tour arrives here from a worker).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MapOpenCallback(NavBrowser.this, f, NavBrowser.this, asOld, callbackForMove).loadCandidatesAsync(f.getPoints().retype(),
                        instance.currentMap.getDescriptor());
            }
        });
    }

    /**
     * Once the loading progress is done, collects the search sources and publishes them to
     * SearchPage.
     */
    @Override
    public void publishSearchSources() {
        new progress.ProgressTask(new progress.ProgressInfo(StringTable.loadingLabel)) {
            @Override
            protected void onDone(progress.ProgressResult result) {
                app.geo.SearchPage.publishResults(NavBrowser.this.getSearchSources());
            }
        }.start(null);
    }

    /**
     * Stores s as the app directory setting, which getStartUrl reads back. Errors are ignored.
     */
    @Override
    public void loadUrl(final String s) {
        try {
            AppRoot.getInstance().setProperty("app", s);
        } catch (Exception e) { // ignore
        }
    }

    /**
     * Creates the track dialog on first use. Confirming closes the open track. An import acts only
     * while the map is open: a recorded file opens as a track, gets a labeled sample at the
     * current location on the 2D map, and following starts. A located track opens its map in 2D at
     * that point.
     */
    TrackManagementDialog getTrackManager() {
        if (trackManager == null) {
            trackManager = new TrackManagementDialog(trackSearch, instance) {
                @Override
                public void onConfirm() {
                    NavBrowser.this.discard();
                }

                @Override
                public void importTrack(String recordedFile) {
                    if (NavBrowser.this.currentMap.isOpen()) {
                        if (recordedFile != null) {
                            onTrackReady(new app.track3.Track(TrackErrorConfig.getInstance().withFlags(true, false),
                                    recordedFile).setUnfiltered(true));
                            if (NavBrowser.this.currentMap == NavBrowser.this.map2d) {
                                NavBrowser.this.activeTrack.addLabeledSample(NavBrowser.this.currentMap.getLocation(), null);
                            }
                        } // endif
                        NavBrowser.this.startFollowing();
                    } // endif
                }

                @Override
                public app.atlas.MapDescriptor2 getCurrentTrack() {
                    return NavBrowser.instance.currentMap.getDescriptor();
                }

                @Override
                public void onTrackLocated(app.atlas.MapDescriptor2 mapdesc, app.geo2.Coordinate loc) {
                    NavBrowser.instance.openMap(mapdesc, app.maps2.TileRequest.wrap(loc), app.map4.MapView.MapType.MAP_TYPE_2D);
                }

                @Override
                public void onTrackReady(app.track3.Track selected) {
                    NavBrowser.this.startTrack(selected, true, fendelor.apps.common.Consent.ALLOWED);
                }
            };
        } // endif
        return trackManager;
    }

    /**
     * Opens a track on the current map, unless the track follower is active. A null track only
     * clears the map. The center is the track's tail, else its first point or first waypoint; the
     * tail is then cleared and the track gets the next color. A track with a document URL is drawn
     * only when its TrackInfo is flagged or the trial check passes, else locked, and goes into
     * history as a tour. The map moves to the center only with an allowed consent.
     */
    @Override
    public void startTrack(app.track3.Track selected, boolean createTrack, fendelor.apps.common.Consent callback) {
        TrackFollower follower = trackFollower;
        if (follower != null && follower.isActive()) {
            app.ui3.AppActions.showWarning(StringTable.error, StringTable.err0181EditModeTrack);
            return;
        }

        setOpenTrack(selected);

        if (selected == null) {
            // just remove the track
            currentMap.setTrack(null);
            return;
        }

        app.track3.TrackPoint mapCenter = selected.tail;
        if (mapCenter == null) {
            if (selected.getPointCount() > 0)
                mapCenter = selected.getPoint(0);
            else if (selected.getWaypointCount() > 0)
                mapCenter = selected.getWaypoint(0);
            else
                mapCenter = null;
        }

        selected.tail = null;
        selected.setColor(colors.TrackColors.next());
        String trfile = app.track3.TrackUtils.getDocUrl(selected);
        if (trfile != null) {
            try {
                app.tour2.TrackInfo licence = new app.tour2.TrackInfo(selected.getDirectory());

                if (licence.isFlagged() || TrialTimer.checkLevel(0)) {
                    currentMap.setTrack(activeTrack);
                } else {
                    activeTrack.setLock(currentMap.getLock());
                }

                fendelor.apps.common.AppContext.getApplication().getHistory().addEntry(new app.history.TourEntry(licence.filePath));

                if (createTrack) {
                    app.nav.TourInfoLauncher.showTourInfo(trfile, 0,
                            app.icons.ActivityDisplay.activityIcon(selected.selected, false),
                            app.icons.ActivityDisplay.activityName(selected.selected));
                }
            } catch (Exception ee) {
                AppLog.logErrorTrace(StringTable.err0092StartTrack, ee);
            }
        } else {
            // A track without a document URL is always drawn, and it goes into history only when
            // it has a path.
            currentMap.setTrack(activeTrack);
            if (selected.getPath() != null)
                fendelor.apps.common.AppContext.getApplication().getHistory().addEntry(new app.history.TrackEntry(selected.getPath()));
        }

        // Set the map's center on the track.
        if (callback != null && callback.isAllowed()) {
            currentMap.moveTo(fendelor.apps.common.Phase.TRACK, mapCenter);
        }

        fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.trackOpened, selected);
        // the open track's statistics and diagram pages over the map
        app.stats.StatManager.getInstance().refresh();
        app.ui3.AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                // pages are views: none once the window is gone (a track reopened on exit)
                if (javax.microedition.midlet.MIDlet.getContext() == null)
                    return;
                new statistics.TrackStatisticsScreen(app.stats.StatManager.getInstance()).activate();
                new app.widget.PagerDiagramWidget(selected, true).activate();
            }
        });

        // A track of one waypoint and no points gets that waypoint as its anchor and as the map's
        // marker.
        if (selected.getPointCount() == 0 && selected.getWaypointCount() == 1) {
            app.track3.TrackPoint wp = selected.getWaypoint(0);
            selected.setAnchor(wp);
            currentMap.setMarker(wp, true);
        }

        support.Statistics.getInstance().tracksOpened++;
    }

    /**
     * If onPauseGame stopped the GPS, restarts it in the background and restores the view's
     * following state. While start-up is running nothing more happens. When the splash screen
     * exists, is not shown and firstStart is set, the splash restarts; otherwise resume runs. The
     * shown map is resumed last.
     */
    @Override
    protected void onResumeApp() {
        fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.appStarted, null);
        if (gpsPausedInBackground) {
            app.core.TaskExecutor.runOn(new Runnable() {
                @Override
                public void run() {
                    try {
                        NavBrowser.this.gpsClient.startWithState(2, 6);
                        app.maps2.TileRequest view = NavBrowser.this.currentMap.getViewState();
                        view.active = NavBrowser.this.followGpsBeforePause;
                        NavBrowser.this.currentMap.setViewState(view);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }, app.core.ExecutorId.LOCATION);
            gpsPausedInBackground = false;
        }
        if (starting) {
            return;
        }
        javax.microedition.lcdui.Canvas screen = splash;
        if (screen != null && !screen.isShown() && firstStart) {
            if (!settings.AppSettings.instance.isHeadless()) {
                splash.restart();
            }
        } else {
            resume();
        }
        app.map4.MapView map = currentMap;
        if (map != null) {
            map.resume();
        }
    }

    /**
     * Creates an unsaved track holding one target waypoint at the position, or at the map's
     * location when none is given. The waypoint is named targetPoint unless a name is given. The
     * track opens through startTrack and the location goes into history. isActive searches the
     * open track for the default name.
     */
    @Override
    public void addPoint(app.geo2.Coordinate position, fendelor.apps.common.Consent onDemand, String name) {
        try {
            if (!currentMap.isClosed()) {
                app.track3.Track ct = new app.track3.Track(TrackErrorConfig.getInstance().createSettings(), (String) null);

                if (position == null) {
                    position = getTrackView().getLocation();
                }

                ct.addSampleFull(position, app.track3.TagList.encodeKey(null, TextUtils2.isNullOrEmpty(name) ? StringTable.targetPoint : name,
                        app.poi2.PoiCatalog.getInstance().landmark), false);
                ct.getWaypoint(0);

                startTrack(ct, true, onDemand);
                fendelor.apps.common.AppContext.getApplication().getHistory().addEntry(
                        new app.history.LocationEntry(StringTable.targetPoint, position));
            } // endif
        } catch (Exception e) {
            AppLog.logErrorTrace("currentLocationAsDestination", e);
        }
    }

    @Override
    public TrackSession getTrack() {
        return this;
    }

    /**
     * Reads through the static instance, so storageDirs has to be set by initDirectories first.
     */
    @Override
    public String getDirectory(String idx) {
        return instance.storageDirs.getPath(idx);
    }

    /**
     * A new account manager over the settings on each call. Failures are rethrown unchecked.
     */
    @Override
    public app.account.SettingsService getPreferences() {
        try {
            return new account2.AccountManager(AppRoot.getInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the track dialog, created on first use, to open; errors are logged.
     */
    @Override
    public void pause() {
        try {
            getTrackManager().requestOpen();
        } catch (Exception e) {
            AppLog.logErrorTrace("openTrackGuiApp", e);
        }
    }

    /**
     * Gives the auto track that follows a recording, not the recording itself, which getLastTrack
     * returns.
     */
    @Override
    public app.track3.Track getCurrentTrack() {
        return lastRecording;
    }

    /**
     * Reuses the current search page or creates one. Its navigation opens another map in 2D at the
     * result, or moves the shown map there and returns false. In the background it loads the
     * search sources and, while the map is open, sets the search origin to the map's location. The
     * page is then refreshed if shown, and resumed otherwise.
     */
    @Override
    public void openSearch() {
        app.core.TaskExecutor.runDefault(new Task() {
            final app.geo.SearchPage dialog = app.geo.SearchPage.getCurrent() == null ? new app.geo.SearchPage() {
                @Override
                public boolean startNavigation(app.atlas.MapDescriptor2 mapdesc, app.geo2.Coordinate loc) {
                    if (mapdesc != NavBrowser.this.currentMap.getDescriptor()) {
                        return NavBrowser.instance.openMap(mapdesc, app.maps2.TileRequest.wrap(loc), app.map4.MapView.MapType.MAP_TYPE_2D);
                    }
                    NavBrowser.this.currentMap.moveTo(fendelor.apps.common.Phase.SEARCH_RESULT, loc);
                    return false;
                }

                @Override
                public app.atlas.MapDescriptor2 currentMap() {
                    return NavBrowser.this.currentMap.getDescriptor();
                }
            } : app.geo.SearchPage.getCurrent();

            @Override
            public void onInit() {
                ObjectList all = NavBrowser.this.getSearchSources();
                if (all != null && all.size() > 0) {
                    dialog.setResults(all);
                    if (NavBrowser.this.currentMap.isOpen()) {
                        dialog.setOrigin(NavBrowser.this.currentMap.getLocation());
                    }
                }
            }

            @Override
            public void onComplete() {
                Throwable s = error;
                if (s == null) {
                    if (dialog.isShown()) dialog.refreshViews();
                    else
                        dialog.resumeView();
                } else {
                    AppLog.logError("Open LocationSearchDialogCrossPlatform failed!", s);
                }
            }
        });
    }

    /**
     * Removes the NMS list's callback and shows its load error.
     */
    @Override
    public void disableInput() {
        app.dial.NmsListScreen zstd = app.dial.NmsListScreen.getInstance();
        zstd.setCallback(null);
        zstd.showLoadError();
    }

    /**
     * 1 means not recording, 2 paused, 3 recording; paused is checked first.
     */
    @Override
    public int getCount() {
        app.track3.Track current = recordingTrack;
        if (current != null) {
            if (current.isPaused()) {
                return 2;
            }
            if (current.isStopped()) {
                return 3;
            }
        }
        return 1;
    }

    @Override
    public MIDlet getMidlet() {
        return this;
    }

    @Override
    public app.event.ChangeSource<app.geo2.Coordinate> getLocations() {
        return mapScreen.getLocations();
    }

    @Override
    public void share() {
        try {
            getTrackManager().requestShare();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorTrace("openTrackGuiApp", e);
        }
    }

    /**
     * Exits with the state saved, asking for confirmation first while a recording runs.
     * setFullscreen(true) leads to run and setPaused(false).
     */
    @Override
    public void confirmExit() {
        if (getLastTrack() != null) {
            app.ui3.AppActions.showPromptAndRun(StringTable.confirm, StringTable.trackRecordingExitWarning, new Runnable() {
                @Override
                public void run() {
                    NavBrowser.this.setFullscreen(true);
                }
            });
        } else {
            setFullscreen(true);
        }
    }

    /**
     * Called from initialize. Registers the contact, background GPS and NMEA log settings, then
     * sets up logging, the GPS client and the storage settings. Next it builds the map screen and
     * its 2D view, the 3D views when the device supports them, the navigation view when supported,
     * the renderer and the NMS services. startupStep runs through values from 100 to 123, so a
     * failure reported by initialize shows the step reached.
     */
    public void registerSettings() throws Exception {
        startupStep = 100;
        ValueOptions sia = MenuEntry.NO_FILTER;
        AppRoot.getInstance().addWithCallback("use PIM", "true", new MenuEntry(TextStyle.FROZEN_COLOR_DEFAULT, 2, 2,
                StringTable.useOwnContacts, StringTable.useOwnContactsDesc, sia, AppRoot.listener));
        AppRoot.getInstance().addWithCallback("sync PIM", "false", new MenuEntry(TextStyle.FROZEN_COLOR_DEFAULT, 2, 2,
                StringTable.syncOwnContacts, StringTable.syncOwnContactsDesc, sia, instance));
        // The background GPS option defaults to on only for vendor 9 devices.
        String s = fendelor.apps.common.DeviceInfo.isVendor(9) ? "true" : "false";
        AppRoot.getInstance().addWithCallback("gps deactivate background", s, new MenuEntry(TextStyle.PRESET_K, 2, 2,
                StringTable.backgroundGpsDisable, StringTable.backgroundGpsDisableDesc));
        startupStep = 103;
        AppRoot.getInstance().addWithCallback("Nmea Log", "", new MenuEntry(TextStyle.PRESET_L, 2, 0,
                StringTable.gpsLogging, StringTable.gpsLoggingDesc, sia, nmeaLogListener));
        startupStep = 104;
        boolean usePIM = "true".equals(AppRoot.getInstance().getProperty("use PIM"));
        instance = this;
        startupStep = 106;
        AppLog.setLogFile(storageDirs.getAppName() + "navlog.txt");
        startupStep = 107;
        // Applies the stored NMEA log setting once, as if it had just changed.
        nmeaLogListener.onValue("Nmea Log");
        startupStep = 109;
        // gpsClient exists from here on; loadMap, startGps and addTrack use it without a null
        // check.
        gpsClient = app.geo.LocationProvider.getInstance();
        startupStep = 110;
        registerStorageSettings();
        startupStep = 112;
        app.ui3.AppController.getInstance().registerSettings();
        // the statistics settings (weight, height, unit, ...) are in the settings from the start
        statistics.RouteSettingsRegistry.getInstance();
        startupStep = 113;
        // The map screen's map manager command goes back to openMapManager on the running
        // instance.
        mapScreen = new app.map4.MapLayer() {
            @Override
            public void openMapManager(app.core.ValueConsumer<app.maps2.MapManagerScreen> menuSetter) {
                NavBrowser.instance.openMapManager(menuSetter);
            }
        };
        startupStep = 213;
        mapSettings = new app.map4.MapCommandHandler(this, AppRoot.getInstance());
        app.torlanor.TrackCommands.registerOperations(getMapView());
        app.map.MainMapScreen tiled = new app.map.MainMapScreen(mapScreen);
        // The 2D view is both map2d and the first currentMap, so a 2D map is shown before any
        // other.
        map2d = tiled;
        currentMap = tiled;
        startupStep = 215;
        mapScreen.showMap(tiled, false);
        startupStep = 216;
        mapScreen.init();
        startupStep = 217;
        currentMap.invalidate();
        startupStep = 114;
        createTrackSearch();
        if (fendelor.apps.common.DeviceInfo.getInstance().supports3d) { // Create 3D base objects
            // When the terrain view runs its runnable, the open track is closed through discard.
            perspectiveMap = new app.map4.Map3DView(mapScreen) {};
            terrainMap = map.MapFactory.getInstance().createLayer(mapScreen, new Runnable() {
                @Override
                public void run() {
                    NavBrowser.this.discard();
                }
            });
        } else {
            AppLog.logErrorLine("3D not supported!");
        }
        startupStep = 116;
        // The renderer is set up in both branches; only the navigation view depends on the
        // setting.
        if (settings.AppSettings.instance.supportsNavigationMap()) {
            navigationMap = new app.map2.MapboxLayerView(mapScreen);
            app.geo3.RendererRegistry.setRenderer(map.MapFactory.getInstance().createStyle());
            app.geo3.RendererRegistry.initRenderer();
        } else {
            app.geo3.RendererRegistry.setRenderer(map.MapFactory.getInstance().createStyle());
            app.geo3.RendererRegistry.initRenderer();
        }
        startupStep = 117;
        // NMS setup. It registers the service for the nms text, creates the gateway and creates
        // the NMS list screen. The list's map actions open another map in 2D or move the shown map
        // to the item.
        if (supportsNms()) {
            startupStep = 120;
            String nmss = fendelor.apps.common.AppContext.getApplication().resolveText("nms");
            try {
                if (settings.AppSettings.instance.supportsNms()) {
                    registerService(app.media.ServiceClient.create(nmss));
                    nmsService = new app.dial.SmsGateway(this) {};
                    startupStep = 121;
                    new app.dial.NmsListScreen() {
                        @Override
                        public void showMapScreen() {
                            NavBrowser.this.mapScreen.refresh();
                            app.ui3.AppController.getPlatform().setCurrent(NavBrowser.this.mapScreen);
                        }

                        @Override
                        public boolean showOnMap(app.atlas.MapDescriptor2 mapdesc, app.dial.NmsRecord item) {
                            app.geo2.Coordinate loc = item.getLocation();
                            if (loc != null) {
                                app.poi.Poi lid = new app.poi.Poi(item.getName(),
                                        app.poi2.PoiCatalog.getInstance().waypointNamed.getId(), loc);
                                app.geo2.Coordinate sent = lid.getLocation().getCoordinate();
                                // The map moves to the item only if the item's map is still shown
                                // when PoiManager runs the callback.
                                app.poi4.PoiManager.getInstance().schedule(lid, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mapdesc == NavBrowser.this.currentMap.getDescriptor()) {
                                            NavBrowser.this.currentMap.moveTo(fendelor.apps.common.Phase.NMS_ITEM, sent);
                                        }
                                    }
                                });
                            }
                            // False when the item's map is already shown; otherwise the result of
                            // opening it.
                            if (mapdesc == NavBrowser.this.currentMap.getDescriptor()) {
                                return false;
                            }
                            return NavBrowser.instance.openMap(mapdesc, app.maps2.TileRequest.wrap(loc), app.map4.MapView.MapType.MAP_TYPE_2D);
                        }

                        @Override
                        public app.atlas.MapDescriptor2 getCurrentMap() {
                            return NavBrowser.this.currentMap.getDescriptor();
                        }
                    };
                    startupStep = 122;
                    app.dial.NmsRecord.setListEnabled(usePIM);
                    // the NMS menu's rows: the help-call templates read from nms/
                    ((ui.MainMenu) mapScreen.getPanels()).loadNmsData();
                }
            } catch (Exception e) {
                AppLog.logErrorTrace("NMS Err", e);
            }
        }
        startupStep = 123;
    }

    @Override
    public app.track3.Track getLastTrack() {
        return recordingTrack;
    }

    /**
     * Gives null when the setting cannot be read.
     */
    @Override
    public String getStartUrl() {
        try {
            return AppRoot.getInstance().getProperty("app");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finishes start-up once the directories are known. It registers the settings, opens the
     * app.state store, imports legacy POIs, scans the maps and adds the device's map source, and
     * starts the trial timer. With loadMaps it restores the last track and map and starts the GPS.
     * Then come the services, plugins, the map screen and the choice to resume or end the previous
     * recording. Any failure shows an error with startupStep and returns.
     */
    protected void initialize(boolean loadMaps) {
        try {
            registerSettings();

            startupStep = 127;
            String front = app.io.FileJob.joinPath(fendelor.apps.common.AppContext.getApplication().getDirectory("app"), "app.state");
            // statePersistor exists only from here, so getApplicationState can load stored state
            // only after this line.
            statePersistor = new ObjectStore(front);

            app.poi4.LegacyPoiImporter.importLegacyPois();

            startupStep = 130;

            mapcatalog.MapCatalog.getInstance().scan();
            if (fendelor.apps.common.DeviceInfo.getInstance().getMapSource() != null) {
                mapcatalog.MapCatalog.getInstance().addSource(
                        fendelor.apps.common.DeviceInfo.getInstance().getMapSource(),
                        fendelor.apps.common.DeviceInfo.getInstance().getMapSourceType());
            }

            TrialTimer.start();
            fendelor.apps.common.AppContext.setOverview(false);

            startupStep = 152;

            if (loadMaps) {
                restoreLastState();
                startGps();
            }

            startServices();
            app.poi4.PoiManager.getInstance().reset();

            startupStep = 153;

            app.plugin.PluginManager.getInstance().initPlugins(this);
            app.ui3.AppController.getPlatform().setCurrent(mapScreen);

            // stop the previous recording unless it could be resumed
            boolean stopPrevious = true;
            // Each failing step leaves the labeled block with stopPrevious still true, which ends
            // the recording below.
            restore: {
                if (recordingTrack == null) {
                    String lastName = getApplicationState().mCurrentlyRecordingTrack;
                    if (lastName != null && lastName.length() > 0) {
                        app.track3.Track previous;
                        try {
                            // With "new track at start", a new file with the next track number is
                            // started. Otherwise the last file is reopened and continued after a
                            // segment break, but only if it holds points.
                            final boolean newTrack = AppRoot.getInstance().hasKey("new track at start");
                            if (newTrack) {
                                String tname = app.track3.TrackUtils.incrementTrackNumber(lastName);
                                if (tname != null)
                                    previous = new app.track3.Track(TrackErrorConfig.getInstance().withFlags(true, false), tname);
                                else
                                    previous = null;
                            } else {
                                previous = app.track3.Track.open(TrackErrorConfig.getInstance().withFlags(true, false), lastName);
                            }
                            if (previous == null) {
                                break restore;
                            }
                            int points = previous.getPointCount();
                            if (!newTrack && points > 0) {
                                previous.markSegmentBreak(true);
                            }
                            if (!newTrack && points <= 0) {
                                break restore;
                            }
                            addTrack(previous, false);
                        } catch (Exception ee) {
                            break restore;
                        }
                        try {
                            app.map4.MapLayer screen = mapScreen;
                            if (screen != null) {
                                screen.showRecording(previous);
                            }
                        } catch (Exception ee) {
                            // ignore
                        }
                        stopPrevious = false;
                    }
                }
            }
            if (stopPrevious) {
                endRecording();
            }
            createNoMedia();
        } catch (Throwable e) {
            app.ui3.AppActions.showNavigableMessage(StringTable.error,
                    StringTable.err0003NavBrowser + " " + e.getMessage() + " (errId:" + startupStep + ")" + e, false);
            AppLog.logErrorTrace(StringTable.err0003NavBrowser + " errId:" + startupStep, e);
            e.printStackTrace();
            return;
        }
        if (!(app.ui3.AppController.getPlatform().getCurrent() instanceof app.dial.NmsListScreen)) {
            app.ui3.AppController.getPlatform().setCurrent(mapScreen);
        }
    }

    /**
     * Closes the open track. It clears activeTrack and posts trackClosed, takes the track off
     * every open view, clears the terrain and 2D markers, and stops the track follower.
     */
    @Override
    public synchronized void discard() {
        setOpenTrack(null);
        fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.trackClosed, activeTrack);
        app.map4.MapView perspective = perspectiveMap;
        if (perspective != null && perspective.isOpen()) {
            perspectiveMap.setTrack(null);
        }
        app.map4.MapView terrain = terrainMap;
        if (terrain != null && terrain.isOpen()) {
            terrainMap.setTrack(null);
            terrainMap.setMarker(null, false);
        }
        app.map4.MapLayer2D flat = map2d;
        if (flat != null && flat.isOpen()) {
            map2d.setTrack(null);
            map2d.setMarker(null, false);
        }
        app.map4.MapView navigation = navigationMap;
        if (navigation != null && navigation.isOpen()) {
            navigationMap.setTrack(null);
        }
        TrackFollower follower = trackFollower;
        if (follower != null) {
            follower.stop();
        }
    }

    /**
     * Finds the storage directories. StorageDirs is created on the first start, and the method
     * stops when requestStorageDialogs returns false; the dialogs call back here once resolved.
     * When the app map is selected and the space check passes, the version check and the rest of
     * start-up follow, and clearing temp files is queued. Otherwise the storage error alert shows.
     * Errors are logged.
     */
    protected void initDirectories(boolean retry, boolean skipSpaceCheck, app.core2.FilePath chosen) {
        try {
            if (StorageDirs.getInstance() == null) {
                if (!requestStorageDialogs(storageDirs = new StorageDirs())) {
                    return;
                }
            } else {
                storageDirs = StorageDirs.getInstance();
            }
            if (storageDirs.selectAppMap(retry, chosen)) {
                if (!checkFreeSpace(skipSpaceCheck, retry)) {
                    return;
                }
                checkVersion();
                enqueueStartupTask(new Runnable() {
                    @Override
                    public void run() {
                        cleanup.TempFiles.clear();
                    }
                }, app.core.ExecutorId.DEFAULT);
            } else {
                showStorageError();
            }
        } catch (Throwable e) {
            AppLog.logError("initDir", e);
        }
    }

    /**
     * Starts a follower on the open track; does nothing without one.
     */
    @Override
    public void startFollowing() {
        app.track3.Track shown = activeTrack;
        if (shown != null) {
            trackFollower = new TrackFollower(this, power.PowerState.getInstance(), shown).start();
        }
    }

    @Override
    public app.history.EntryStore getHistory() {
        if (searchHistory == null) {
            searchHistory = new app.history.HistoryStore("searchhistory.txt", 30, true);
        }
        return searchHistory;
    }

    @Override
    public fendelor.apps.common.ToolSet getMenus() {
        return mapScreen.getPanels();
    }

    /**
     * Pauses the recording. It detaches the GPS listener, saves the file when it has a path,
     * pauses the track and posts trackPause. Does nothing without a recording or when its listener
     * is already gone.
     */
    @Override
    public void upload() {
        if (recordingTrack != null) {
            app.geo2.FixListener listener = recordingListener;
            if (listener != null) {
                gpsClient.removeListener(listener);
                if (recordingTrack.getPath() != null) {
                    recordingTrack.saveNow();
                }
                recordingTrack.pause();
                fendelor.apps.common.AppContext.post(fendelor.apps.common.AppEventListener.trackPause, recordingTrack);
            }
        }
    }

    /**
     * Saves the recording to its file at once, if it has a path.
     */
    @Override
    public void flushPending() {
        app.track3.Track current = recordingTrack;
        if (current != null && current.getPath() != null) {
            current.saveNow();
        }
    }

    @Override
    public boolean isTrackActive() {
        if (gpsClient != null) {
            int state = gpsClient.getState();
            if (1 == state || 4 == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the open track off the map, as startTrack does for a null track.
     */
    @Override
    public void clearMap() {
        startTrack(null, false, null);
    }

    /**
     * Looks the text up as the name of a string table entry, in the language loaded at start-up;
     * a text that names no entry is returned unchanged.
     */
    @Override
    public String translate(String text) {
        Class[] tables = {StringTable.class, shared.onyx.langjava.StringTable.class};
        for (Class table : tables) {
            try {
                Object value = table.getField(text).get(null);
                if (value instanceof String) {
                    return (String) value;
                }
            } catch (Exception e) {
                // no entry of that name in this table
            }
        }
        return text;
    }

    /**
     * Closes the shown view. When it is not 2D, it is released and currentMap switches back to
     * map2d. The view and the map screen are then shown.
     */
    @Override
    public void showMap() {
        currentMap.close();
        if (currentMap.getMapType() != app.map4.MapView.MapType.MAP_TYPE_2D) {
            currentMap.release();
            gpsClient.removeListener(mapScreen);
            (currentMap = map2d).finish();
            currentMap.invalidate();
        }
        currentMap.show();
        mapScreen.show();
    }

    /**
     * Gives the bootstrap a platform context whose methods read from AppContext, the settings,
     * DeviceInfo and the services. It also sets the formatter that Coordinate uses to describe
     * positions.
     */
    protected void initServices() {
        app.bootstrap.AppBootstrap.getInstance().init(new PlatformContext() {
            @Override
            public String getDeviceModel() {
                return fendelor.apps.common.DeviceInfo.getInstance().detectModel();
            }

            @Override
            public String getUserDir() {
                return fendelor.apps.common.AppContext.getApplication().resolveText(null);
            }

            @Override
            public String getElevationDir() {
                return fendelor.apps.common.AppContext.getApplication().getDirectory("maps/elevations");
            }

            @Override
            public boolean isMapShowing() {
                if (fendelor.apps.common.AppContext.getApplication() != null
                        && fendelor.apps.common.AppContext.getApplication().getMapController() != null) {
                    return fendelor.apps.common.AppContext.getApplication().getMapController().isShown();
                }
                return false;
            }

            @Override
            public MIDlet getMidlet() {
                return fendelor.apps.common.AppContext.getApplication().getMidlet();
            }

            @Override
            public app.ui.PropertyStore getSettings() {
                return AppRoot.getInstance();
            }

            @Override
            public String getAppVersion() {
                // The same version text that checkVersion stores.
                return "4.1.2";
            }

            @Override
            public int getMemoryLimit() {
                return app.map4.MapMemory.limit;
            }

            @Override
            public void refreshScreen() {
                fendelor.apps.common.AppContext.getApplication().getMapController().show();
            }

            @Override
            public String getNetElevationDir() {
                return fendelor.apps.common.AppContext.getApplication().getDirectory("net/elevations");
            }

            @Override
            public javax.microedition.lcdui.Image loadImage(ImageSpec request, BackgroundStyle options, String name) {
                return app.core2.IconLoader.loadIcon(request, options, name);
            }

            @Override
            public byte[] getKey() {
                return fendelor.apps.common.DeviceIdentity.getInstance().getIdBytes();
            }

            @Override
            public locating.LocationFilter getLocationFilter() {
                return positioning.LocationServices.getInstance().getLocationFilter();
            }

            @Override
            public String getUserAgent() {
                return fendelor.apps.common.AppContext.getApplication().getDirectory("net");
            }

            @Override
            public String getAppDir() {
                return fendelor.apps.common.AppContext.getApplication().getDirectory(null);
            }

            @Override
            public PropertyStore getPreferences() {
                return AppRoot.getInstance();
            }

            @Override
            public ImageSet getResources() {
                return app.core2.IconLoader.theme;
            }

            @Override
            public String getAppTitle() {
                MIDlet midlet = getMidlet();
                return midlet.getApplicationInfo().loadLabel(midlet.getPackageManager()).toString();
            }

            /**
             * The first part of the package name, which names the publisher by the Java package
             * convention.
             */
            @Override
            public String getAppVendor() {
                String name = getMidlet().getPackageName();
                // For example, a package org.sample.nav gives org; a name without a dot is
                // returned whole.
                int dot = name.indexOf('.');
                return dot > 0 ? name.substring(0, dot) : name;
            }

            @Override
            public String getLocale() {
                return settings.AppSettings.instance.getLanguage();
            }

            @Override
            public String getPlatformId() {
                return settings.AppSettings.instance.getPlatform().name();
            }

            @Override
            public int getScreenDpi() {
                return getMidlet().getResources().getDisplayMetrics().densityDpi;
            }

            /**
             * True for a debuggable build.
             */
            @Override
            public boolean isDebug() {
                return settings.AppSettings.instance.isExperimental();
            }

            @Override
            public void exit() {
                getMidlet().exit();
            }

            @Override
            public app.service2.MessageSender getNetwork() {
                return services.Services.getInstance().createMessageSender();
            }

            @Override
            public app.service2.Connection getFileSystem() {
                return services.Services.getInstance().createConnection();
            }

            @Override
            public app.service2.SoundDevice getDeviceManager() {
                return services.Services.getInstance().createSoundDevice();
            }

            /**
             * Any screen other than the map handles the back key with its own back command, so
             * the midlet's panel and exit handling applies only while the map is shown. The map
             * switcher's sheet and the list of tapped POIs over the map are closed by back.
             */
            @Override
            public boolean consumesBack() {
                if (layerMenu != null && layerMenu.isShowing()) {
                    layerMenu.dismiss2();
                    return true;
                }
                if (isMapShowing() && mapScreen != null && mapScreen.closePoiList()) {
                    return true;
                }
                return !isMapShowing();
            }

            /**
             * The header is as high as the row of its close and menu buttons; the image buttons
             * are the theme's icon boxes.
             */
            @Override
            public app.core.Skin getSkin() {
                return new app.core.Skin(new app.core.Skin.Bar(MIDlet.dpToPx(36)), app.core2.IconLoader.theme.boxIcon);
            }

            /**
             * Shaking the device switches the backlight on, as a touch of the screen would.
             */
            @Override
            public void notifyShakeState() {
                app.core2.Backlight backLight = app.ui3.AppController.getInstance().backLight;
                if (location.LocationDriver.shaking && backLight != null) {
                    backLight.turnOn();
                }
            }

            @Override
            public locating.LocationSource getLocationSource() {
                return positioning.LocationServices.getInstance().getLocationSource();
            }

            @Override
            public locating.LocationHandler getLocationHandler() {
                return positioning.LocationServices.getInstance().getLocationHandler();
            }
        });
        app.geo2.Coordinate.formatter = new Transformer<app.geo2.Coordinate, String>() {
            @Override
            public String transform(app.geo2.Coordinate in) {
                return app.geo.CoordinateFormat.describe(in);
            }
        };
    }

    /**
     * Reorders the existing activity to the front of its task, and the task in front of the
     * others, without creating a second instance.
     */
    @Override
    public void bringToFront() {
        android.content.Intent intent = new android.content.Intent(this, getClass());
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public fendelor.apps.common.TrackController getMapController() {
        return mapScreen;
    }

    /**
     * The menu's help entry calls configure with a read-only config, which asks for confirmation
     * before running.
     */
    @Override
    public void showMainMenuScreen() {
        try {
            app.ui3.AppController.getPlatform().setCurrent(new MainMenuScreen(false, false) {
                @Override
                public void showHelp() {
                    fendelor.apps.common.AppContext.getApplication().configure(
                            new fendelor.apps.common.MapConfig().setReadOnly(true));
                }
            });
        } catch (Exception e) { // ignore
        }
    }

    /**
     * Runs on the default executor after setFullscreen. An exit request shuts down with the state
     * saved, anything else without; then the app exits.
     */
    @Override
    public void run() {
        setPaused(!exitRequested);
        exit();
    }

    /**
     * True when the open track has a point named targetPoint, as addPoint creates by default.
     */
    @Override
    public boolean isActive() {
        app.track3.Track mt = getFirstTrack();
        return (mt != null) && mt.findFirstMatch(StringTable.targetPoint, null) != null;
    }

    /**
     * On Android, writes a .nomedia file into the app directory unless StorageDirs.isValidMapDir
     * accepts that path. The writer's errors are rethrown from processStreams through rethrow.
     */
    public void createNoMedia() {
        if (settings.AppSettings.instance.isAndroid()) {
            String path = fendelor.apps.common.AppContext.getApplication().getDirectory("app") + ".nomedia";
            if (!StorageDirs.isValidMapDir(path)) {
                new app.io.FileJob(path, 3) {
                    @Override
                    protected void processStreams(InputStream input, OutputStream output, Object context) {
                        try {
                            OutputStreamWriter writer = new OutputStreamWriter(output);
                            writer.write("nomedia");
                            writer.flush();
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }

                    // T is inferred as an unchecked type at the call, so any Throwable passes
                    // through unchanged without being declared.
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }.execute();
            }
        }
    }

    /**
     * Reuses the current GPS screen or makes one wired to gpsClient. Extra fix listeners are added
     * to and removed from the client. Opening starts mode 2 and stores the GPS as connected.
     * Closing saves the recording, clears the auto track's points, stops the GPS and stores it as
     * off. Searching starts mode 3, and only from state 3. onDataReady detaches owner and returns
     * to the map screen.
     */
    @Override
    public void openGpsScreen() {
        gps.GpsScreen qm = gps.GpsScreen.getCurrent();
        (qm == null ? new gps.GpsScreen(instance) {
            @Override
            public void showResult(app.geo2.FixListener extras) {
                if (NavBrowser.this.gpsClient != null) {
                    NavBrowser.this.gpsClient.addListener(extras);
                }
            }

            @Override
            public void onDataReady() {
                attachTo(owner);
                app.ui3.AppController.getPlatform().setCurrent(NavBrowser.this.mapScreen);
            }

            @Override
            public boolean isGpsOn() {
                return NavBrowser.this.gpsClient != null && NavBrowser.this.gpsClient.getState() != 3;
            }

            @Override
            public void attachTo(app.geo2.FixListener extras) {
                if (NavBrowser.this.gpsClient != null) {
                    NavBrowser.this.gpsClient.removeListener(extras);
                }
            }

            @Override
            public void doOpenGps() {
                NavBrowser.this.gpsClient.startWithMode(2);
                NavBrowser.this.mapScreen.gpsIndicator.setActive(true);
                NavBrowser.this.getApplicationState().setGpsConnected(true).save();
            }

            @Override
            public void doCloseGps() {
                if (NavBrowser.this.recordingTrack != null && NavBrowser.this.recordingTrack.getPath() != null) {
                    NavBrowser.this.recordingTrack.saveNow();
                }
                if (NavBrowser.this.lastRecording != null) {
                    NavBrowser.this.lastRecording.getPoints().clear();
                }
                NavBrowser.this.gpsClient.stop();
                NavBrowser.this.getApplicationState().setGpsConnected(false).save();
            }

            @Override
            public void doSearchGps() {
                if (NavBrowser.this.gpsClient.getState() == 3) {
                    NavBrowser.this.gpsClient.startWithMode(3);
                } // endif currently disconnected
            }
        } : qm).startScreen();
    }

    /**
     * Records whether this is an exit request and runs this instance on the default executor,
     * which shuts the app down. With false the stored state is reset rather than saved.
     */
    @Override
    public void setFullscreen(boolean complete) {
        exitRequested = complete;
        app.core.TaskExecutor.runDefault(this);
    }

    @Override
    public app.track3.Track getFirstTrack() {
        return activeTrack;
    }

    /**
     * Cuts as many leading characters as the app directory has, without comparing them. For
     * example, with /sd/navbr/ the path /sd/navbr/tracks/a.gpx becomes tracks/a.gpx. A shorter
     * path comes back unchanged.
     */
    @Override
    public String rewrite(String fullPath) {
        try {
            fullPath = fullPath.substring(getDirectory("app").length());
        } catch (Exception e) { // ignore
        }
        return fullPath;
    }

    /**
     * With gpsAvailable, makes the shown map visible when it passes the usability check. Without
     * it, shows the no-licence notice.
     */
    @Override
    public void reload() {
        if (fendelor.apps.common.AppContext.gpsAvailable) {
            app.map4.MapView map = currentMap;
            if (map != null && app.maps2.MapDownloadTask.checkMapUsable(map.getDescriptor(), true)) {
                currentMap.setVisibleState(true);
            }
        } else {
            app.ui3.AppActions.showInfoDialog(StringTable.information, StringTable.noLicenseForPro, false);
        }
    }

    @Override
    public String resolveText(String idx) {
        return instance.storageDirs.getUserPath(idx);
    }

    @Override
    public void storeLicenseData(byte[] contentId) {
        // the open map is drawn again, so content that the new licence unlocks shows
        if (currentMap != null) {
            currentMap.reload();
        }
    }

    /**
     * True when the licence manager lists any licensed content.
     */
    @Override
    public boolean getProductIds() {
        return app.license.LicenseManager.getInstance().getLicensedContents().length > 0;
    }

    @Override
    public app.map4.MapLayer getWidgetManager() {
        return mapScreen;
    }

    /**
     * Builds a map descriptor from the bytes at offset 0 and opens it as a 2D map. Errors are
     * logged and give false.
     */
    @Override
    public boolean verifyKey(byte[] bstream) {
        try {
            app.atlas.MapDescriptor bb = new app.atlas.MapDescriptor(bstream, 0);
            if (bb != null) {
                return loadMap(bb, null, app.map4.MapView.MapType.MAP_TYPE_2D);
            } // endif
        } catch (Exception e) {
            AppLog.logErrorTrace(StringTable.mapOpenFailed, e);
        }

        return false;
    }

    /**
     * Attaches the map screen to the GPS. It reconnects when the GPS was connected at the last
     * save or the client connects by itself. Needs a shown map and a GPS client.
     */
    public void startGps() {
        if (currentMap != null) {
            app.geo.LocationProvider client = gpsClient;
            if (client != null) {
                client.addListener(mapScreen);
                if (getApplicationState().mGpsConnected || gpsClient.isAutoConnect()) {
                    reconnectGps();
                }
            }
        }
    }

    /**
     * Without gpsAvailable, shows the no-licence notice; otherwise opens the survey dialog. On
     * submit, after runs first. A sent survey confirms only when the user opened it, naming the
     * log on Android when one was attached. Errors are likewise shown only for surveys the user
     * opened.
     */
    @Override
    public void openFile(final String surveyName, final app.core.Applicable after, final boolean wasAutomatic) {
        if (fendelor.apps.common.AppContext.gpsAvailable == false) {
            app.ui3.AppActions.showInfoDialog(StringTable.information, StringTable.noLicenseForPro, false);
        } else {
            app.ui3.AppController.getPlatform().setCurrent(new mapui.SurveyDialog(surveyName) {
                boolean submitted = false;

                @Override
                public void onSubmitted(boolean logSubmitted) {
                    super.onSubmitted(logSubmitted);

                    if (after != null) after.apply();

                    if (logSubmitted) {
                        submitted = logSubmitted;
                        if (wasAutomatic == false) {
                            if (settings.AppSettings.instance.isAndroid() && logAttached) {
                                app.ui3.AppActions.showMessage(StringTable.information, StringTable.surveySentWithLog);
                            } else {
                                app.ui3.AppActions.showMessage(StringTable.information, StringTable.surveySent);
                            }
                        }
                    } // endif
                }

                @Override
                protected void onError(Exception e) {
                    if (wasAutomatic == false) {
                        super.onError(e);
                    }
                }

                @Override
                public void hide() {
                    dismiss();
                }
            });
        } // endif
    }

    /**
     * On the UI thread, shows the map. After a confirmation for a read-only config, or at once
     * otherwise, it builds the step chain, runs its post steps and opens the map manager with the
     * chain as its menu setter.
     */
    @Override
    public synchronized void configure(final fendelor.apps.common.MapConfig widgetSpec) {
        app.ui3.AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                fendelor.apps.common.AppContext.getApplication().showMap();

                javax.microedition.lcdui.CommandListener listener = new javax.microedition.lcdui.CommandListener() {
                    @Override
                    public void commandAction(javax.microedition.lcdui.Command c, Displayable item) {
                        app.ui3.AppController.getPlatform().getDisplayable().dismissDialogs();
                        if (c == app.ui3.AppActions.cmdConfirm) {
                            app.flow.StepChain setup = app.flow.StepChain.build(
                                    fendelor.apps.common.AppContext.getApplication(), widgetSpec);
                            setup.runPostSteps();
                            NavBrowser.this.showMapManager(2, null, true, setup, true);
                        } // endif yes
                    }
                };

                fendelor.apps.common.MapConfig config = widgetSpec;
                if (config != null && config.isReadOnly()) {
                    app.ui3.AppActions.showPrompt(StringTable.confirm, StringTable.contentUpdateOnServer, listener);
                } else {
                    listener.commandAction(app.ui3.AppActions.cmdConfirm, null);
                }
            }
        });
    }

    /**
     * Reconnects only for provider type 2 while the GPS is in state 3, using mode 1 on the
     * location executor. Unlike reconnectGps, it leaves the timeout and the position button alone.
     */
    public void reconnectGpsIfNeeded() {
        if (mapScreen != null && gpsClient != null && 2 == app.geo.LocationProvider.getProviderType() && 3 == gpsClient.getState()) {
            app.core.TaskExecutor.runOn(new Runnable() {
                @Override
                public void run() {
                    try {
                        NavBrowser.this.gpsClient.startWithMode(1);
                        NavBrowser.this.mapScreen.gpsIndicator.setActive(true);
                    } catch (Exception e) {
                        try {
                            NavBrowser.this.getApplicationState().setGpsConnected(false).save();
                        } catch (Exception ee) {
                            // ignore
                        }
                        app.ui3.AppActions.showWarning(StringTable.error, StringTable.gpsConnectFailed);
                        AppLog.logErrorTrace("reconnect to GPS failed!", e);
                    }
                }
            }, app.core.ExecutorId.LOCATION);
        }
    }

    /**
     * Nothing happens while wasUserLeaving is true. Otherwise the locator, if any, is also paused.
     */
    @Override
    public void onWhistleDetected() {
        if (!wasUserLeaving()) {
            // the whistle's wake-up (called from the detector's thread): the screen goes on and the
            // window shows over the lock screen
            app.ui3.AppController.runOnUi(new Runnable() {
                @Override
                public void run() {
                    javax.microedition.lcdui.DisplayManager.instance.setScreenOn(true);
                }
            });
            locating.Locator current = positioning.LocationServices.getInstance().getLocator();
            if (current != null) {
                current.pause();
            }
        }
    }

    /**
     * Form of loadMap for callers that cannot throw: errors are logged and give false.
     */
    @Override
    public boolean openMap(final app.atlas.MapDescriptor2 mapDescriptor, app.maps2.TileRequest view,
            app.map4.MapView.MapType type) {
        try {
            return loadMap(mapDescriptor, view, type);
        } catch (Exception e) {
            AppLog.logErrorTrace(StringTable.mapOpenFailed + " " + mapDescriptor, e);
            return false;
        }
    }

    @Override
    public void startLocation() {
        if (currentMap != null) {
            currentMap.setNightMode(true);
        }
    }

    /**
     * After 10000 ms on the location executor, disconnects the GPS. It does not when the position
     * button has flag 64 or 2, or when reconnectGps or a newer timeout has replaced this task in
     * gpsTimeout.
     */
    @Override
    public void scheduleGpsTimeout() {
        app.core.TaskExecutor.runOnDelayed(gpsTimeout = new TimerTask() {
            @Override
            public void run() {
                if (!app.map4.MapLayer.posButton.hasFlag(64) && !app.map4.MapLayer.posButton.hasFlag(2)
                        && this == NavBrowser.this.gpsTimeout) {
                    NavBrowser.this.disconnectGps();
                }
            }
        }, app.core.ExecutorId.LOCATION, 10000);
    }
}
