package gps;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import app.geo2.FixListener;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.ui.ExpandableList;
import app.ui3.AppController;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppHost;

/**
 * Base screen for managing the GPS: lists open, close, search and data items depending on the GPS
 * state, and runs each GPS action as a task while showing a busy entry.
 */
public abstract class GpsScreen extends ExpandableList implements CommandListener, FixListener {

    private static Command backCommand = AppController.cmdSelect;
    private static Command actionCommand = new Command(StringTable.selection, 4, 2);
    /**
     * The most recently created GPS screen.
     */
    private static GpsScreen current = null;

    /**
     * Menu item id for opening the GPS.
     */
    private int openGpsId = -1;
    private int selectedId = -1;
    /**
     * When a GPS is open we can close it
     */
    private int closeGpsId = -1;
    /**
     * Menu item id for searching a GPS.
     */
    private int searchGpsId = -1;
    /**
     * Menu item id for the GPS data screen, shown while the GPS is on.
     */
    private int gpsIconId = -1;
    /**
     * We are waiting and cannot do anything.
     */
    private boolean loading = false;
    /**
     * Set while a GPS task runs; commands are ignored meanwhile.
     */
    private boolean busy = false;

    private GpsInfoScreen gpsScreen = null;
    protected FixListener owner = null;
    private AppHost parentScreen;

    /**
     * Create a GPS screen
     */
    public GpsScreen(AppHost parent) {
        super(StringTable.gpsManagement, 3);
        // A newer screen is attached to the owner of the previous screen before replacing it as
        // the current one, so only one screen is current at a time.
        if (current != null) {
            attachTo(current.owner);
        }
        current = this;
        this.parentScreen = parent;
        addCommand(backCommand);
        setDefaultCommand(actionCommand);
        setCommandListener(this);
        // The owner defaults to this screen; subclasses may replace it before showResult(owner) is
        // called.
        owner = this;
    }

    /**
     * Set the loading flag.
     *
     * @param b The new loading state
     */
    private void setLoading(boolean b) {
        loading = b;
    }

    /**
     * @returns the current GPS screen. null when there is none
     */
    public static GpsScreen getCurrent() {
        return current;
    }

    /**
     * Ends the loading state and reports on the UI thread that data is ready.
     */
    private void endLoading() {
        // The check makes repeated calls harmless: onDataReady is posted at most once per loading
        // phase.
        if (loading) {
            loading = false;
            AppController.runOnUi(new Runnable() {
                @Override
                public void run() {
                    onDataReady();
                }
            });

        }
    }

    /**
     * Clear the current GPS screens.</br>
     */
    public static void clearCurrent() {
        current = null;
    }

    /**
     * Update the menu based on the current GPS state.
     *
     * @param changed True when the menu should change the items based on the
     * current GPS state<br>
     * false if only the menu needs to update
     */
    private void updateMenu(boolean changed) {
        // While a task runs the busy entry must stay visible, so neither a rebuild nor a redisplay
        // happens.
        if (busy) {
            // do not update menu since we are busy.
            return;
        }
        if (changed) {
            // The list is cleared and every id reset so a stale id cannot match a selection after
            // the items change.
            clearItems();
            openGpsId = -1;
            selectedId = -1;
            closeGpsId = -1;
            searchGpsId = -1;

            if (!isGpsOn()) {
                openGpsId = append(StringTable.connect, IconLoader.getIcon("open_gps.svg"));
            } else {

                // GPS already open
                closeGpsId = append(StringTable.disconnect, IconLoader.getIcon("close_gps.svg"));
                // gpsIconId is not reset above, so after the GPS is closed it keeps its old value
                // until it is set again here.
                gpsIconId = append(StringTable.showGpsData, IconLoader.getIcon("gps.svg"));
            }

            // The search item is always present, whether the GPS is on or off.
            searchGpsId = append(StringTable.searchDevices, IconLoader.getIcon("search_gps.svg"));
        }

        // display this screen
        AppController.getPlatform().setCurrent(this);
    }

    public abstract void showResult(FixListener owner);

    public abstract void onDataReady();

    public abstract boolean isGpsOn();

    public abstract void attachTo(FixListener previous);

    /**
     * Resets the loading state, rebuilds the menu and shows the result.
     */
    public void startScreen() {
        // Loading is cleared first so that a late endLoading call from onFix does not trigger
        // onDataReady.
        setLoading(false);
        updateMenu(true);
        showResult(owner);
    }

    /**
     * Replaces the list with a single wait entry and shows it; busy is set only after
     * updateMenu(false) because updateMenu returns early while busy is true.
     */
    public void showBusy() {
        clearItems();
        append(StringTable.wait, IconLoader.getIcon("hourglass.svg"));
        updateMenu(false);
        busy = true;
    }

    /**
     * Called when the tracker state changes or a GPS fix arrives.
     *
     * @param proxy The tracker that sent this call
     * @param fix The received fix, if any.
     */
    @Override
    public void onFix(Tracker proxy, GpsFix fix) {
        if (proxy == null) {
            return;
        }
        // State 1 is a valid fix, 2 is searching and 3 is GPS off, as set by the receiver.
        switch (proxy.getState()) {
            case 1: // Great we had a valid fix
                // Fixes go to the data screen only while it is active; otherwise the first report
                // ends any pending loading phase.
                if (gpsScreen != null && gpsScreen.isActive() && fix != null) {
                    gpsScreen.setInfo(fix);
                } else {
                    endLoading();
                }
                break;
            case 2: // still searching for a fix
                endLoading();
                break;
            case 3: // GPS is off
                // When the tracker reports off it is stopped and the menu rebuilt to offer opening
                // again.
                proxy.stop();
                updateMenu(true);
                break;
            default:
                endLoading();
        }

    }

    @Override
    public void commandAction(Command command, Displayable d) {
        if (command == actionCommand) {
            // Selections are ignored while a GPS task is still running.
            if (busy) {
                return;
            }
            final int id = getSelectedIndex();
            if (id == openGpsId) {
                showBusy();
                // Loading is set after showBusy so that the fix events caused by opening end it
                // through endLoading.
                setLoading(true);
                TaskExecutor.runDefault(new Task() {
                    @Override
                    public void onInit() {
                        try {
                            doOpenGps();
                        } catch (Exception e) {
                            throw e;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // busy must be cleared before endLoading, otherwise the updateMenu
                        // calls in onDataReady would be skipped.
                        busy = false;
                        endLoading();
                        if (error != null) {
                            AppLog.logError(StringTable.err0017GpsConnect, error);
                        }

                    }
                });

            } else if (id == closeGpsId) {
                showBusy();
                TaskExecutor.runOn(new Task() {
                    @Override
                    public void onInit() {
                        doCloseGps();
                    }

                    @Override
                    public void onComplete() {
                        // Unlike the open and search paths, closing does not call endLoading on
                        // failure; loading was never set for it.
                        busy = false;

                        if (error == null) {
                            onDataReady();
                        } else {
                            AppLog.logError(StringTable.err0019Disconnect, error);
                        }
                    }
                }, ExecutorId.BACKGROUND);

            } else if (id == searchGpsId) {
                showBusy();
                TaskExecutor.runOn(new Task() {
                    @Override
                    public void onInit() {
                        doSearchGps();
                    }

                    @Override
                    public void onComplete() {
                        busy = false;

                        if (error == null) {
                            onDataReady();
                        } else {
                            endLoading();
                            error.printStackTrace();
                            AppLog.logError(StringTable.err0020GpsSearch, error);
                        }

                    }
                }, ExecutorId.BACKGROUND);
            } else if (id == gpsIconId) {
                if (gpsScreen == null) {
                    // The data screen is created once and reused; hiding it redisplays the current
                    // GPS screen, which may differ from this one.
                    gpsScreen = new GpsInfoScreen() {
                        @Override
                        public void start() {
                            setActive(true);
                            AppController.getPlatform().setCurrent(this);
                        }

                        @Override
                        public void hide() {
                            setActive(false);
                            current.updateMenu(false);
                        }
                    };
                }
                gpsScreen.start();
            }
        } else {
            // Any other command, such as the select command, just reports that data is ready.
            onDataReady();
        }
    }

    @Override
    public int getInterval() {
        return 1;
    }

    public abstract void doOpenGps();

    public abstract void doCloseGps();

    public abstract void doSearchGps();
}
