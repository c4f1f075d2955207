package app.map4;

import app.core.ByteData;
import app.core.Processor;
import app.core.ViewOptions;
import app.geo2.Coordinate;
import app.geo2.FixListener;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.license.LicenseManager;
import app.maps2.FloatPair;
import app.maps2.HotButtonManager;
import app.maps2.InfoPane;
import app.maps2.MapHost;
import app.maps2.MapInfoForm;
import app.maps2.MapManagerScreen;
import app.maps2.MenuOverlay;
import app.core.ValueConsumer;
import app.event.ChangeNotifier;
import app.event.ChangeSource;
import app.menu2.MenuScreenImpl;
import app.menu2.ScreenHolder;
import app.selection.ToggleHolder;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.track3.TrackPoint;
import app.track3.TrackUtils;
import app.track4.TrackStorage;
import app.io.FileJob;
import app.track4.RouteController;
import app.ui.ModalHost;
import app.ui3.AppController;
import app.ui3.BaseCanvasLayer;
import app.ui3.MenuGroup;
import app.ui3.WaypointListScreen;

import javax.microedition.lcdui.Graphics;

import recording.RecordScreen;

import shared.onyx.lang.StringTable;

import ui.MainMenu;
import ui.MenuItem2;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.GrantState;
import fendelor.apps.common.Phase;
import fendelor.apps.common.ToolSet;
import fendelor.apps.common.TrackController;

/**
 * The map screen: the layer on the root canvas that hosts the current map view and draws the
 * status pane, the scale bar and the position button over it. Position fixes reach the current
 * map through it, and the map views report back to it through the TrackController calls.
 */
public abstract class MapLayer extends BaseCanvasLayer implements TrackController, FixListener {

    /**
     * The position button. Flag 2 is the heading (direction) mode and flag 64 the follow-position
     * mode; the map views switch them and the button draws pos_dir_active / pos_active for them.
     */
    public static final MenuItem2 posButton = new MenuItem2(0, "pos.svg", StringTable.position, 0x10, false);

    private static Object cachedOwner;
    private static GrantState cachedGrant;

    /**
     * Status pane over the map: title slot 0 and body slot 1.
     */
    public InfoPane gpsIndicator;

    protected MapView map;

    /**
     * The hot-button bars over the map; the hot-button manager fills them with the commands
     * attached to it.
     */
    private final MenuGroup hotButtonBar = new MenuGroup();

    /**
     * Made with the layer, as the commands are attached right after it is made, before init.
     */
    private final HotButtonManager hotButtons = new HotButtonManager(hotButtonBar);

    private MapInfoForm offer;
    private MainMenu mainMenu;
    private MenuScreenImpl menuPage;
    private MenuOverlay menuButton;
    private ScaleBar scaleBar;
    private final ChangeNotifier<Coordinate> locations = new ChangeNotifier<Coordinate>();
    private ModalHost poiList;
    private RecordScreen recordScreen;

    /**
     * Remembers the owner and grant of the last licence notice. Returns true when either changed,
     * so the notice is shown once per map and grant, not on every tap.
     */
    public static synchronized boolean updateCachedOwner(Object owner, GrantState grant) {
        if (owner == cachedOwner && grant == cachedGrant) {
            return false;
        }
        cachedOwner = owner;
        cachedGrant = grant;
        return true;
    }

    /**
     * The grant of the map shown, as its view last handed it to the map screen; not granted before.
     */
    public static synchronized GrantState getGrant() {
        return cachedGrant != null ? cachedGrant : GrantState.NOT_GRANTED;
    }

    private static synchronized void setGrant(GrantState grant) {
        cachedGrant = grant;
    }

    /**
     * Opens the map manager; the menu setter receives the manager screen.
     */
    public abstract void openMapManager(ValueConsumer<MapManagerScreen> menuSetter);

    /**
     * Creates the status pane, the scale bar and the main menu, and lays the hot buttons out. The
     * layer must already be on a root canvas, as they take their size from it.
     */
    public void init() {
        if (gpsIndicator == null) {
            gpsIndicator = new InfoPane(this, false);
        }
        if (scaleBar == null) {
            scaleBar = new ScaleBar(this);
        }
        if (mainMenu == null) {
            menuPage = new MenuScreenImpl(new ScreenHolder(getWidth(), getHeight(), this));
            mainMenu = new MainMenu(menuPage);
            // the menu button in the lower left corner opens the main menu
            menuButton = new MenuOverlay(this);
            hotButtonBar.addComponent(menuButton);
        }
        hotButtonBar.handleTap(getWidth(), getHeight());
        if (map != null) {
            map.invalidate();
        }
    }

    /**
     * The canvas changed its size (a panel over the map): the menu button and the hot buttons are
     * laid out for the new size.
     */
    @Override
    public void reset() {
        super.reset();
        hotButtonBar.handleTap(getWidth(), getHeight());
    }

    /**
     * The hot-button manager, which holds the commands offered on the map screen.
     */
    public Processor getContext() {
        return hotButtons;
    }

    /**
     * The main menu; null until init has run.
     */
    public ToolSet getPanels() {
        return mainMenu;
    }

    public boolean isGpsEnabled() {
        final InfoPane pane = gpsIndicator;
        return pane != null && pane.getActive();
    }

    /**
     * Fires with the map centre each time a map view reports it through centerOn.
     */
    public ChangeSource<Coordinate> getLocations() {
        return locations;
    }

    /**
     * The hot buttons draw the record command's state from its own options: a redraw shows it.
     */
    public void setRecordButton(boolean enabled) {
        requestRedraw();
    }

    /**
     * Shows a recording resumed after a restart: the record button goes to recording and the
     * current map shows the track.
     */
    public void showRecording(Track track) {
        setRecordButton(false);
        if (map != null && track != null) {
            map.setTrackData(track);
        }
    }

    // TrackController

    @Override
    public void resetView() {
        if (map != null) {
            map.resetView();
        }
    }

    /**
     * Writes a line into the status pane; null clears it.
     */
    @Override
    public void addWaypoint(String name, int n) {
        final InfoPane pane = gpsIndicator;
        if (pane != null) {
            pane.log(name, n);
        }
    }

    @Override
    public void zoomToFit() {
        if (map != null && map.getTrack() != null) {
            map.moveTo(Phase.TRACK, map.getTrack().getFirstPoint());
        }
    }

    /**
     * Draw/edit mode: a RouteController on the open track, bound to the map view, takes the points
     * set on the map and shows the edit screen; when editing ends the view is unbound again.
     */
    public void editTrack() {
        // A new track needs the map centre for its first point, so it needs an open map.
        if (!(map instanceof MapHost) || map.getTrack() == null && map.getLocation() == null) {
            return;
        }
        // Without an open track a new one is drawn: its one point at the map centre shows the
        // track layer, and the edit mode clears it again (TrackPane.setFollowMode).
        final boolean drawn = map.getTrack() == null;
        final Track track = !drawn ? map.getTrack() : new Track(TrackErrorConfig.getInstance().withFlags(true, false),
                FileJob.joinPath(TrackStorage.tracksDirectory(), TrackUtils.timestampName() + ".trk"));
        if (track.getPointCount() == 0) {
            track.appendPoint(new TrackPoint(map.getLocation(), null, null));
        }
        final MapHost host = (MapHost) map;
        track.unfiltered = true;
        RouteController editor = new RouteController(track) {
            @Override
            public void onChanged(TrackPoint point, boolean end) {
                if (end) {
                    track.unfiltered = false;
                    // A new track left without saving has no file and leaves the map.
                    host.bind(null, drawn && !FileJob.isExisting(track.getPath()) ? null : ((MapView) host).getTrack());
                    showRouteDialog(false);
                }
                host.onPoint(point, end);
            }
        };
        host.bind(editor, track);
        editor.showRouteDialog(true);
    }

    /**
     * Takes the map heading in degrees: the map views turn their own position layer, this layer is
     * redrawn over them.
     */
    @Override
    public void setZoom(int n) {
        requestRedraw();
    }

    /**
     * Takes the scale changed by the map view and updates the scale bar from the current map.
     */
    @Override
    public void setScale(float f) {
        final ScaleBar bar = scaleBar;
        if (bar != null && map != null) {
            bar.setModel(null, map.getScale() * f, map.getLocation());
        }
        requestRedraw();
    }

    /**
     * Shows or hides the status pane; the map views show it while they follow the position.
     */
    @Override
    public void setGridVisible(boolean visible) {
        final InfoPane pane = gpsIndicator;
        if (pane != null) {
            pane.setEnabled(visible);
        }
        requestRedraw();
    }

    @Override
    public void addMarker(String name, int n, boolean flag) {
        final InfoPane pane = gpsIndicator;
        if (pane != null) {
            pane.setText(name, n, flag);
        }
    }

    /**
     * True when the status pane body holds no lines.
     */
    @Override
    public boolean isEmpty() {
        final InfoPane pane = gpsIndicator;
        return pane == null || !pane.hasLines(1);
    }

    @Override
    public String[] getNames(int n) {
        final InfoPane pane = gpsIndicator;
        return pane != null ? pane.getLines(n) : null;
    }

    @Override
    public void deselectAll() {
        if (map != null) {
            map.setMarker(null, false);
        }
    }

    @Override
    public void addMapListener(app.track2.TrackController.TapAction tapAction) {
        // the tap action at the map centre: nothing on this layer shows it
    }

    @Override
    public void setStyle(ToggleHolder toggleHolder) {
        // the tapped POIs listed over the map, each with its details, navigation and sharing; the
        // list shown before is closed
        closePoiList();
        if (toggleHolder != null && toggleHolder.isOn()) {
            poiList = new WaypointListScreen(toggleHolder.getSession(), false, true);
            poiList.showOver(getRootLayer(), 0, new ViewOptions(ViewOptions.TransformMode.ShiftFromTop));
        }
        requestRedraw();
    }

    /**
     * Closes the list of tapped POIs or the form opened over the map; false when none is shown.
     */
    public boolean closePoiList() {
        if (poiList == null) {
            return false;
        }
        poiList.dismiss2();
        poiList = null;
        return true;
    }

    /**
     * Takes the zoom mode of the 3D view (its zoom setting minus one).
     */
    @Override
    public void setMode(int n) {
        // the 3D view keeps its zoom mode itself: nothing on this layer shows it
    }

    /**
     * Reports the map centre: the status pane shows it and the location listeners get it.
     */
    @Override
    public void centerOn(Coordinate coordinate) {
        if (gpsIndicator != null) {
            gpsIndicator.setLocation(coordinate);
        }
        locations.notifyListeners(coordinate);
    }

    /**
     * Makes the map view the current one and puts it on the root canvas under this layer.
     */
    @Override
    public void showMap(MapView mapView, boolean flag) {
        map = mapView;
        requestRedraw();
    }

    @Override
    public void showMap() {
        openMapManager(null);
    }

    @Override
    public void setOverlay(FloatPair floatPair) {
        final ScaleBar bar = scaleBar;
        if (bar != null) {
            bar.setScale(floatPair);
        }
    }

    @Override
    public void reloadTiles() {
        if (map != null) {
            map.reload();
        }
    }

    /**
     * Shows or hides a progress label, e.g. while a track loads.
     */
    @Override
    public void setLabel(boolean visible, String label) {
        addWaypoint(visible ? label : null, 1);
    }

    /**
     * True while the status pane is enabled.
     */
    @Override
    public boolean isReady() {
        final InfoPane pane = gpsIndicator;
        return pane != null && pane.isEnabled();
    }

    /**
     * Shows the purchase offer over the map that is not granted for good: the unlock button for
     * the content licences handed, or in demo mode (a temporary grant) the info button with the
     * remaining trial time; the hint names what is missing. A granted map takes the offer away.
     * The grant was decided by the caller; it is kept as the grant of the map shown.
     */
    @Override
    public void exportTracks(ByteData[] tracks, String name, GrantState grantState) {
        setGrant(grantState);
        offer = null;
        if (grantState != GrantState.GRANTED) {
            final MapInfoForm form = new MapInfoForm(LicenseManager.getInstance(), tracks, name, grantState.getRemainingSupplier());
            form.handleTap(getWidth(), getHeight());
            offer = form;
        }
        requestRedraw();
    }

    @Override
    public void setEditable(boolean editable) {
        // the area screens that set it replace this screen while they are shown
    }

    @Override
    public void openForm(javax.microedition.lcdui.List form) {
        closePoiList();
        poiList = form;
        form.showEffect(null);
    }

    @Override
    public boolean isShown() {
        return isScreenShown() && isActiveLayer();
    }

    /**
     * Closes the map on display.
     */
    @Override
    public void closeMap() {
        if (map != null) {
            map.close();
        }
    }

    /**
     * Shows the record screen as a widget over the upper half of the map screen.
     */
    @Override
    public void recordTrack() {
        if (recordScreen == null) {
            recordScreen = new RecordScreen();
        }
        recordScreen.getWidget().showModal();
    }

    /**
     * Redraws the layer, e.g. after its hot buttons changed.
     */
    @Override
    public void refresh() {
        requestRedraw();
    }

    @Override
    public void show() {
        AppController.getPlatform().setCurrent(this);
        if (map != null) {
            map.show();
        }
    }

    /**
     * Shows the main menu that the menu page hands over when it is enabled.
     */
    @Override
    public void onResult(ModalHost result) {
        if (result != null) {
            result.showOver(getRootLayer(), 0, null);
        }
    }

    /**
     * A press on the menu button opens the main menu; other presses go to the hot buttons.
     */
    @Override
    public boolean isPointOver(int x, int y) {
        if (menuButton != null && menuButton.isEnabled() && menuButton.containsPoint(x, y)) {
            menuPage.setEnabled(true);
            return true;
        }
        if (offer != null && offer.handlePointer(x, y)) {
            return true;
        }
        return hotButtonBar.handlePointer(x, y);
    }

    @Override
    public boolean isPointOnTrack(int x, int y) {
        if (offer != null && offer.handleDrag(x, y)) {
            return true;
        }
        return hotButtonBar.handleDrag(x, y);
    }

    // FixListener

    /**
     * Passes the fix to the status pane and then to the current map.
     */
    @Override
    public void onFix(Tracker tracker, GpsFix fix) {
        final InfoPane pane = gpsIndicator;
        if (pane != null && tracker != null && pane.updateSelection(tracker, tracker.getState(), fix)) {
            requestRedraw();
        }
        final MapView current = map;
        if (current != null) {
            current.onFix(tracker, fix);
        }
        if (fix != null) {
            app.stats.StatManager.getInstance().updateFromFix(fix);
        }
    }

    @Override
    public int getInterval() {
        return map != null ? map.getInterval() : 0;
    }

    @Override
    public void paintBackground(Graphics g) {
        super.paintBackground(g);
        if (scaleBar != null && scaleBar.isEnabled()) {
            scaleBar.handleCommand(g);
        }
        if (gpsIndicator != null && gpsIndicator.isEnabled()) {
            gpsIndicator.handleCommand(g);
        }
        hotButtonBar.handleCommand(g);
        final MapInfoForm form = offer;
        if (form != null) {
            form.handleCommand(g);
        }
    }

    @Override
    public String toString() {
        return "MapLayer";
    }
}
