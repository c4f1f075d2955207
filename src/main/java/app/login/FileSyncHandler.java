package app.login;

import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.io.FileJob;
import app.io.FileList;
import app.io.ServerUrls;
import app.license.ContentLicense;
import app.message.Cancellable;
import app.message.Message2;
import app.message.MessageLog;
import app.message.MessageScreen;
import app.overlay2.CanvasHolder;
import app.plugin.Plugin;
import app.ui.PropertyStore;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Event;
import fendelor.authentication.dto.AccountSettings;

/**
 * File sync handler. Coordinates sync operations between local and remote file list.
 */
public class FileSyncHandler implements AppEventListener, Plugin {

    /**
     * The executor that runs the sync operations (file upload / download)
     */
    private static final ExecutorId taskMode = ExecutorId.SYNC;

    /**
     * Current app context
     */
    private AppHost appContext;

    /**
     * Set at plugin load() so we can unregister cleanly at plugin unload()
     */
    private FileSyncHandler registeredSync;

    /**
     * Current sync task.
     */
    private SyncTask activeTask;

    /**
     * Set to true on app start
     */
    private boolean activated;

    /**
     * Optional property store. If null, the application settings are used.
     */
    private PropertyStore settingsStore;

    /**
     * Quick-check filter, used for the sync started on app start
     */
    private ValueTracker syncFilter = new ValueTracker();

    /**
     * Sync progress messages
     */
    private MessageLog progressTracker = new MessageLog();

    /**
     * Holder of the sync progress screen
     */
    private CanvasHolder syncLog = new CanvasHolder();

    /**
     * Clears the stored pending sync plan.
     */
    private void clearPendingSync() {
        // An empty value is what loadPendingSync parses back, so clearing means writing "" rather
        // than removing the key.
        writeProperty("prop.pendingsync", "");
    }

    /**
     * Create SyncTask instance and initialize basic values (url, credentials, callbacks)
     */
    private SyncTask createTask(ItemList plan, ValueTracker tracker) {

        // Without a verified account no task is built; startTask then returns without scheduling
        // anything.
        final LoginData loginData = loadCredentials();

        if (loginData == null) {

            return null;
        }

        // Reference to this instance
        final FileSyncHandler self = this;

        // The server base URL and the "app" property become the task's server root and local root
        // folder respectively.
        final SyncTask task =
            new SyncTask(ServerUrls.getInstance().buildUrl(ServerUrls.serviceRoot),
                         AppContext.getApplication().getDirectory("app"),
                         loginData.getUsername(),
                         loginData.getPassword(),
                         plan) {

            @Override
            protected void moveToRecycleBin(String url) {

                // Deletions reported by the task are turned into removing the setting keyed by the
                // URL in the host context.
                appContext.removeSetting(url);
            }

            @Override
            protected void onFinished() {

                // The pending plan is cleared only after a run completes without an exception, so
                // a failed run is retried on the next event.
                clearPendingSync();
            }

            /**
             * Called from the task when it has new data to present.
             * @see SyncTask#report(int, String, FileList.Entry)
             */
            @Override
            protected void onStatus(int statusMode, String statusMessage) {

                // self is needed because inside the anonymous SyncTask "this" refers to the task,
                // not the handler.
                self.reportProgress(statusMode, statusMessage);
            }
        };

        // The host context serves as the URL rewriter that maps remote paths to local ones.
        task.setPathMapping(appContext);

        task.setFilter(tracker);

        // This flag is passed into every FileList.diff the task computes.
        task.setUploadEnabled(true);

        task.setLogging(getAccountSettings().getExtendedLogging());

        return task;
    }

    /**
     * Shows the sync progress screen.
     */
    private void runSyncProgress() {

        // The screen is created only once; while a holder is filled, a new sync request reuses the
        // shown screen.
        if (syncLog.isEmpty()) {

            new MessageScreen(syncLog, new Cancellable() {

                @Override
                public void cancel() {

                    if (activeTask != null) {

                        // Cancelling only sets a flag; the task stops at its next report call by
                        // throwing.
                        activeTask.cancel();
                    }
                }

                @Override
                public boolean canRun() { return false; }

            }).loadLog(progressTracker, taskMode);
        }
    }

    private ItemList getSyncPlan() {

        return createSyncPlan();
    }

    /**
     * Load credentials from the account settings.
     *
     * @return The credentials, or null if there is no verified account
     */
    private LoginData loadCredentials() {

        AccountSettings accountSettings = getAccountSettings();

        // A null or unverified account yields null, which makes createTask return null.
        if (accountSettings == null || !accountSettings.isVerified()) {

            return null;
        }

        return new LoginData(
            accountSettings.getCredentials().getUser(),
            accountSettings.getCredentials().getPassword());
    }

    /**
     * Read property from the property store or the application settings.
     *
     * @param key Property key
     * @return Property value
     */
    private String readProperty(String key) {

        if (settingsStore != null) {

            // A set settingsStore takes precedence over the application settings for every read;
            // writeProperty uses the same rule, so both always hit the same store.
            return settingsStore.getProperty2(key);
        }
        return AppBootstrap.getHandler().getSettings().getProperty2(key);
    }

    /**
     * Default sync plan: tracks, if track synchronization is enabled.
     */
    private ItemList createSyncPlan() {

        // No track sync configured, no sync
        if (! getAccountSettings().getSynchronzeTracks())
            return ItemList.instance;

        // Tracks are synced in both directions; ItemList.instance is returned when track sync is
        // off.
        return new ItemList().add(SyncScope.TRACKS);
    }

    /**
     * Stores a sync plan for later processing.
     *
     * @param plan The pending sync plan
     */
    private void savePendingSync(ItemList plan) {

        // The plan is stored in joined form and restored through ItemList.parse in
        // loadPendingSync.
        writeProperty("prop.pendingsync", plan.join());
    }

    /**
     * Write property to the property store or the application settings.
     *
     * @param key Key of property
     * @param value Value of property
     */
    private void writeProperty(String key, String value) {

        if (settingsStore != null) {

            settingsStore.setProperty(key, value);
        }
        else {

            AppBootstrap.getHandler().getSettings().setProperty(key, value);
        }
    }

    /**
     * Runs the given plan, stores it for later if not connected, or reports
     * that everything is up to date if the plan is empty.
     *
     * @param plan Sync plan. May be null or empty.
     * @param tracker Quick-check filter, may be null.
     */
    private void runSync(ItemList plan, ValueTracker tracker) {

        try {

            // A null or empty plan reports "all up to date" on the log row and starts nothing.
            if (plan == null || plan.isEmpty()) {

                reportProgress(SyncTask.ROW_LOG, StringTable.allUpToDate);

                return;
            }

            // Without a network connection the plan is persisted instead of run; the next event
            // merges it back in via loadPendingSync.
            if (! AppContext.isNetAvailable()) {

                savePendingSync(plan);

                return;
            }

            startTask(plan, tracker);
        }
        catch (Exception e) {

            // Any exception while saving or starting is logged and swallowed so event dispatch
            // continues.
            AppLog.logError("Synch failed! " + e.getMessage(), e);
        }
    }

    private boolean isConnected() {

        if (AppContext.isNetAvailable()) {

            return true;
        }
        // Only logs a notice; the caller decides to drop the request.
        AppLog.logNotice(StringTable.noNetworkConnection);

        return false;
    }

    //
    // AppEventListener Interface
    //

    @Override
    public void onEvent(Event e, Object param) {

        // Not authenticated yet...
        if (getAccountSettings() == null) return;

        // Events arriving before appStarted are ignored; after it, every event can trigger a sync.
        if (e == AppEventListener.appStarted) activated = true;

        if (! activated) return;

        ValueTracker tracker = null;

        // Start with the pending plan
        ItemList plan = new ItemList().merge(loadPendingSync());

        if (getAccountSettings().getSynchronzeTracks() &&
            e.matches(AppEventListener.trackDeleted)) {

            String url = (String) param;

            // If the deleted track's URL still exists, nothing is done and the event is left
            // unconsumed.
            if (FileJob.isExisting(url)) return;

            // The placeholder is written at the deleted track's URL and the event is consumed so
            // other listeners skip it.
            createFolder(url);

            e.consume();

            plan = plan.merge(createSyncPlan().getSimplified());
        }
        else if (e.matchesEither(AppEventListener.trackStop,
                                 AppEventListener.trackEditFinished)) {

            plan = plan.merge(createSyncPlan().getSimplified());
        }
        else if (e.matches(AppEventListener.appStarted)) {

            // On app start the reduced plan plus the quick-check filter allow skipping the sync
            // when the server token is unchanged.
            plan = plan.merge(getSyncPlan().getReduced());

            // Quick check is possible on app start
            tracker = syncFilter;
        }
        else if (e.matches(AppEventListener.requestSync)) {

            // A manual request without a connection is dropped, not stored as pending.
            if (! isConnected()) return;

            runSyncProgress();

            // A manual request uses the full plan with no filter, so the sync always runs.
            plan = plan.merge(getSyncPlan());
        }

        runSync(plan, tracker);
    }

    @Override
    public void unload(AppHost appContext) {

        // Both checks guard against unload without a prior load or a second unload.
        if (registeredSync != null && this.appContext != null) {

            this.appContext.getEventRegistry().unregister(registeredSync);
        }

        this.appContext = null;

        registeredSync = null;
    }

    @Override
    public ContentLicense getRequirement() {

        // No license needed
        return null;
    }

    @Override
    public void load(AppHost appContext) {

        this.appContext = appContext;

        registeredSync = this;

        appContext.getEventRegistry().register(registeredSync);
    }

    @Override
    public String getName() {

        return "FileSync";
    }

    protected void runOnWorker(Runnable toExecute) {

        // All sync work runs on the SYNC executor, so runs are serialized there.
        TaskExecutor.runOn(toExecute, taskMode);
    }

    /**
     * Loads the stored pending sync plan.
     */
    ItemList loadPendingSync() {

        String list = null;

        list = readProperty("prop.pendingsync");

        return ItemList.parse(list);
    }

    AccountSettings getAccountSettings() {

        return appContext.getPreferences().loadSettings();
    }

    void createFolder(String url) {

        FileJob.writeContent(url, FileList.Entry.toOption(url));
    }

    /**
     * Adds a status message of the running task to the progress messages.
     *
     * @param statusMode The status row (see the SyncTask ROW constants)
     * @param statusMessage The status text
     */
    protected void reportProgress(int statusMode, String statusMessage) {

        if (progressTracker != null) {

            progressTracker.accept(
                new Message2(statusMode, statusMessage, false));
        }
    }

    /**
     * Starts a SyncTask on the worker thread.
     *
     * @param plan The plan for the task
     * @param tracker The quick-check filter, may be null
     */
    protected void startTask(final ItemList plan, final ValueTracker tracker) {

        final SyncTask task = createTask(plan, tracker);

        if (task == null) return;

        runOnWorker(new Runnable() {

            @Override
            public void run() {

                activeTask = task;

                // activeTask is set on the worker just before running, so cancel targets the task
                // actually executing; old progress for this executor is cleared first.
                progressTracker.clear(taskMode);

                task.run();
            }
        });
    }
}
