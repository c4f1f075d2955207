package fendelor.apps.common;

import app.account.SettingsService;
import app.atlas.MapDescriptor2;
import app.core.Applicable;
import app.core.ExecutorId;
import app.core.Processor;
import app.dial.NmsRecord;
import app.event.ChangeSource;
import app.events.AppEventRegistry;
import app.history.EntryStore;
import app.io.UrlRewriter;
import app.geo2.Coordinate;
import app.maps.MapUrl;
import service.AppService;
import app.maps2.TileRequest;
import app.map4.MapView;

import javax.microedition.midlet.MIDlet;

/**
 * Central service interface for the application: map and track views, settings, bookmarks and
 * history, GPS control, licence data, logging and task scheduling. Callers in this package reach
 * it through AppContext.getApplication(). Its getters return the other interfaces of this package:
 * TrackView, TrackSession, TrackController, ToolSet, TaskScheduler, Logger, ResultCallback and
 * LocationListenerRegistry. It also extends Runnable, AppService and UrlRewriter, so one object
 * serves all four roles.
 */
public interface AppHost extends Runnable, AppService, UrlRewriter {
    boolean isMapVisible();

    Processor getMapView();

    ApplicationState getApplicationState();

    void removeSetting(String key);

    /**
     * Callers in this package read "DeviceID", "Model" and "MapSource" through this method and
     * treat null as no value.
     */
    String getSetting(String key);

    ResultCallback getMapCommandHandler();

    TrackView getTrackView();

    LocationListenerRegistry getLocationListeners();

    void handleUrl(MapUrl mapUrl);

    EntryStore getBookmarks();

    Logger getLogger();

    TaskScheduler getScheduler();

    void flushLogs();

    void reconnectGps();

    int getUpdateCount();

    void postTask(Runnable runnable, ExecutorId executorId);

    void disconnectGps();

    void openNmsEditor(NmsRecord record, boolean flag);

    void hideDialog();

    boolean isRecording();

    AppEventRegistry getEventRegistry();

    boolean supportsNms();

    void setLocationAsTarget();

    void publishSearchSources();

    /**
     * The recording session; isRecording and isTrackActive are the host's own queries, next to
     * TrackSession.isActive.
     */
    TrackSession getTrack();

    @Override
    public String rewrite(String text);

    public SettingsService getPreferences();

    public void openSearch();

    public void disableInput();

    public MIDlet getMidlet();

    public ChangeSource<Coordinate> getLocations();

    public void confirmExit();

    public EntryStore getHistory();

    public ToolSet getMenus();

    public boolean isTrackActive();

    public void clearMap();

    public TrackController getMapController();

    public void showMainMenuScreen();

    public boolean wasUserLeaving();

    public void openGpsScreen();

    public void setFullscreen(boolean fullscreen);

    public String translate(String text);

    public void reload();

    public String resolveText(String text);

    public boolean verifyKey(byte[] key);

    /**
     * Takes the content id of a licence that was just added.
     */
    public void storeLicenseData(byte[] contentId);

    /**
     * Whether licensed products are known, for which map updates are looked for.
     */
    public boolean getProductIds();

    /**
     * The layer that shows the hot buttons.
     */
    public app.map4.MapLayer getWidgetManager();

    public void openFile(String path, Applicable applicable, boolean flag);

    public void configure(MapConfig config);

    public void onWhistleDetected();

    public boolean openMap(MapDescriptor2 mapDescriptor2, TileRequest tileRequest, MapView.MapType mapType);

    public void startLocation();

    public void scheduleGpsTimeout();

    /**
     * Brings the app's screen to the front, above any other app the user has switched to.
     */
    public void bringToFront();
}
