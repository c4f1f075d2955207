package fendelor.apps.common;

import app.core.ByteData;
import app.geo2.Coordinate;
import app.overlay2.ResultListener;
import app.selection.ToggleHolder;
import app.maps2.FloatPair;
import app.map4.MapView;

/**
 * Controls the map view for tracks and also receives results through ResultListener.
 */
public interface TrackController extends ResultListener {
    void resetView();

    void addWaypoint(String name, int n);

    void zoomToFit();

    void setZoom(int n);

    void setScale(float f);

    void setGridVisible(boolean visible);

    void release();

    void addMarker(String name, int n, boolean flag);

    boolean isEmpty();

    String[] getNames(int n);

    void deselectAll();

    void addMapListener(app.track2.TrackController.TapAction tapAction);

    void setStyle(ToggleHolder toggleHolder);

    void setMode(int n);

    void centerOn(Coordinate coordinate);

    void showMap(MapView mapView, boolean flag);

    /**
     * Opens the maps: the map manager, with the maps found in the maps folders.
     */
    void showMap();

    void setOverlay(FloatPair floatPair);

    void reloadTiles();

    void setLabel(boolean visible, String label);

    boolean isReady();

    /**
     * grantState tells the implementation whether the export is granted, possibly only
     * temporarily.
     */
    void exportTracks(ByteData[] tracks, String name, GrantState grantState);

    void setEditable(boolean editable);

    /**
     * Shows a list form over the map as its visualisation asks; its own dismiss closes it.
     */
    void openForm(javax.microedition.lcdui.List form);

    /**
     * Whether the map screen is the one on display.
     */
    boolean isShown();

    /**
     * Brings the map screen to the front.
     */
    void show();

    void closeMap();

    /**
     * Starts recording a track.
     */
    void recordTrack();
}
