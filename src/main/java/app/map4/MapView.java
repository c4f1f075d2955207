package app.map4;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.geo2.Coordinate;
import app.geo2.FixListener;
import app.maps2.LayerProvider;
import app.maps2.TileRequest;
import app.overlay2.MapSurface;
import app.track3.Track;
import app.track3.TrackPoint;

import fendelor.apps.common.Phase;

/**
 * Common contract for 2D, 3D and vector map views. It also receives position fixes and acts as an
 * overlay surface.
 */
public interface MapView extends FixListener, MapSurface {

	public enum MapType {
		/**
		 * Means the map type is taken from the map descriptor, not fixed by the view.
		 */
		MAP_TYPE_FROM_DESCRIPTOR,
		MAP_TYPE_2D,
		MAP_TYPE_3D,
		MAP_TYPE_VT,
		MAP_TYPE_VECTOR;
	}


	public Coordinate getLocation();

	public LayerProvider getOverlay();

	public Track getTrack();

	public boolean isBusy();

	public boolean isSelected();

	public void setSelected(boolean aSelected);
	public void setHighlighted(boolean aSelected);

	public void setTrackData(Track aTrack);

	public void show();

	MapType getMapType();

	public int getZoomLevel();

	float getScale();

	public void resetView();

	/**
	 * Loads a map source together with its overlay. It may throw, so callers must handle a failed
	 * load.
	 */
	public boolean loadMap(MapDescriptor2 aMap , TileRequest aOverlay) throws Exception;

	void refresh();

	public void reload();

	void setMarker(TrackPoint marker, boolean scrollTo);

	void setNightMode(boolean b);

	boolean isOpen();

	void close();
	void destroy();
	void hide2();

	int getHeight2();

	boolean isVisible();

	void setVisibleState(boolean visible);

	void pause();

	void resume();

	boolean isLoaded();

	boolean isReady();

	void setNavigating(boolean isNavigating);

	boolean isNavigating();

	/**
	 * True when the view brings its own touch controls, so the screen's overlay controls are
	 * hidden while it is the current map.
	 */
	boolean hasOwnControls();

	/**
	 * The licence grant of the shown map, which a track opened without its own licence takes on.
	 */
	fendelor.apps.common.GrantState getLock();

	MapDescriptor getLayer();
	MapDescriptor2 getMap();

	void moveTo( final Phase aPhase, final Coordinate aPosition);

	/**
	 * GLMap relies on index 0 being a MapDescriptor and index 1 an OfflineMap.
	 */
	MapDescriptor2[] getMapLayers();


	void setTrack(Track track);
	void setViewState(TileRequest aChartOverview);
	TileRequest getViewState();

    void zoomOut();


    MapDescriptor2 getDescriptor();
}
