/*
 * Plugin that binds the add-waypoint and waypoint-list menu entries to a shared instance and keeps
 * a filtered waypoint list screen current. load stores the host, picks or creates the instance,
 * rebinds the menu actions and adds the instance as an app listener unless it already is the
 * registered one. It then resets the navigation defaults and initialises directions. The
 * constructor registers POI and location callbacks, so it needs AppContext.getApplication() to be
 * non-null. unload clears only app and instance.
 */
package app.waypoints;

import app.core.AppLog;
import app.core.CollectionUtils;
import app.core.MenuItem2;
import app.core.ObjectList;

import app.geo2.Coordinate;

import app.atlas.MapDescriptor2;

import app.event.ChangeListener;

import app.core2.DeviceInfo;

import java.util.function.Predicate;

import app.license.ContentLicense;

import app.menu2.ItemListener;
import app.menu2.MenuItemDef;
import app.menu2.MenuRow;

import navigation.NavPoiChecker;

import app.navigation.NavRegistry;

import app.directions.Directions;

import app.plugin.Plugin;

import app.poi.Poi;
import app.poi.PoiSelection;

import app.poi4.PoiCallback;
import app.poi4.PoiManager;

import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.WaypointListScreen;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Event;

public class WaypointsPlugin implements AppEventListener, Runnable, Plugin {
    /**
     * Set by load and cleared by unload.
     */
    static AppHost app;
    /**
     * Target of the menu actions, looked up each time an action fires.
     */
    private static WaypointsPlugin instance;
    /**
     * Last instance added as app listener, with its host below; unload leaves both, so a later
     * load for the same host reuses that instance.
     */
    private static WaypointsPlugin registered;
    private static AppHost registeredFor;
    private WaypointListScreen waypointsView;
    private NavPoiChecker listener;

    private void addWaypoint() {
        if (AppContext.getApplication() != null) {
            MapDescriptor2 map = AppContext.getApplication().getTrackView().getMap();
            // With no map or a map that is not downloadable, the scheduler runs this object, whose
            // run highlights the track view; a downloadable map only shows an information message.
            if (map == null || !map.isDownloadable()) {
                AppContext.getApplication().getScheduler().submit(this);
            } else {
                AppActions.showInfo(StringTable.information, StringTable.threeDModeOnly2D);
            }
            // Counted in both branches.
            DeviceInfo.getInstance().actionCounter++;
        }
    }

    @Override
    public void onEvent(Event event, Object obj) {
    }

    @Override
    public void unload(AppHost context) {
        app = null;
        instance = null;
    }

    @Override
    public ContentLicense getRequirement() {
        return null;
    }

    @Override
    public void load(AppHost context) {
        app = context;
        // Reusing the registered instance on the same host avoids running the constructor again,
        // which would register another set of POI and location callbacks.
        instance = registered != null && registeredFor == context ? registered : new WaypointsPlugin();
        // Only rows whose source is one of the two waypoint items get a new action; other rows
        // keep theirs.
        for (MenuRow row : app.getMenus().getPrimaryTool().getRows()) {
            MenuItemDef item = row.getItemDef();
            if (item.getSource() == MenuItem2.ADD_WAYPOINT) {
                item.setAction(new ItemListener() {
                    @Override
                    public void onAction(Object obj) {
                        WaypointsPlugin.instance.addWaypoint();
                    }
                });
            } else if (item.getSource() == MenuItem2.WAYPOINT_LIST) {
                item.setAction(new ItemListener() {
                    @Override
                    public void onAction(Object obj) {
                        WaypointsPlugin.instance.showWaypointList();
                    }
                });
            }
        }
        // Registers the instance on the first load for this host only; later loads reuse it, and
        // unload clears the static references.
        if (registered != instance) {
            registered = instance;
            registeredFor = context;
            AppContext.addListener(instance);
        }
        // Resets whichever NavDefaults is installed; both implementations shown do nothing on
        // reset.
        NavRegistry.getDefaults().reset();
        Directions.init();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is the plugin name, so any two WaypointsPlugin objects are equal and share a
        // hash code, since hashCode uses the same string.
        return obj != null && toString().equals(obj.toString());
    }

    @Override
    public String getName() {
        return StringTable.waypoints;
    }

    @Override
    public int hashCode() {
        return ("" + this).hashCode();
    }

    @Override
    public void run() {
        if (AppContext.getApplication().getTrackView() != null) {
            AppContext.getApplication().getTrackView().setHighlighted(true);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    private void showWaypointList() {
        try {
            this.waypointsView.setWaypoints(PoiSelection.ofIterable(filterPoints(PoiManager.getInstance().getPois2().getPois())));
            // Errors while filling or showing the list are logged, and the action counter is still
            // incremented.
            this.waypointsView.showOver(null, 0, null);
        } catch (Exception e) {
            AppLog.logErrorTrace("Waypoints.onMenuItemSelected", e);
        }
        DeviceInfo.getInstance().actionCounter++;
    }

    private static ObjectList<Poi> filterPoints(ObjectList<Poi> pois) {
        // Keeps only POIs whose isInvisible() returns true, both here and in the refresh callback.
        return CollectionUtils.filter(pois, new Predicate<Poi>() {
            @Override
            public boolean test(Poi element) {
                return element.isInvisible();
            }
        });
    }

    public WaypointsPlugin() {
        // Set when the list dispatched a change itself, so the next callback is skipped.
        final boolean[] skipNextIteration = new boolean[]{false};
        if (this.waypointsView == null) {
            this.waypointsView = new WaypointListScreen(null, true, true) {
                @Override
                protected void dispatchEvent(Coordinate coord) {
                    skipNextIteration[0] = true;
                    super.dispatchEvent(coord);
                }
            };
            // Registered under the view's class name; a skipped delivery consumes the flag whether
            // or not the list is shown, and refreshes run on the UI thread only while the list is
            // visible.
            PoiManager.getInstance().registerCallback(this.waypointsView.getClass().getName(), new PoiCallback() {
                @Override
                public void deliver(final PoiSelection selection) {
                    if (skipNextIteration[0]) {
                        skipNextIteration[0] = false;
                    } else if (WaypointsPlugin.this.waypointsView.isListShown()) {
                        AppController.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                WaypointsPlugin.this.waypointsView.setWaypoints(PoiSelection.ofIterable(filterPoints(selection.getPois())));
                            }
                        });
                    }
                }
            });
            // Location changes update the shown distances only while the list is visible, again on
            // the UI thread.
            AppContext.getApplication().getLocations().addListener(new ChangeListener<Coordinate>() {
                @Override
                public void onChanged(Coordinate coord) {
                    if (WaypointsPlugin.this.waypointsView.isListShown()) {
                        AppController.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                WaypointsPlugin.this.waypointsView.updateDistances(coord);
                            }
                        });
                    }
                }
            });
        }
        if (this.listener == null) {
            // The checker receives both POI deliveries and location updates.
            this.listener = new NavPoiChecker();
            PoiManager.getInstance().registerCallback(this.listener.getClass().getName(), this.listener);
            AppContext.getApplication().getLocationListeners().addListener(this.listener);
        }
    }
}
