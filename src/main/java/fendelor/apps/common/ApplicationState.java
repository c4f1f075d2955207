/*
 * Serializable snapshot of the app: the open and recording track paths, the last opened map and
 * the last map per map type, GPS state and widget state. setLastMap keeps the last map and its
 * per-type slot in step, storing 3D maps in the 2D slot, and getLastOpenedMapByType reads them
 * back the same way. save hands off to an optional ExternalSaver, which is kept out of
 * serialization. Most setters return this for chaining.
 */
package fendelor.apps.common;

import app.core.AppLog;
import app.geo2.Coordinate;
import app.maps2.TileRequest;
import app.serial.SerializerIgnore;
import app.track3.Track;
import app.util.EnumUtils;

import shared.onyx.microedition.lcdui.WidgetSystemState;

import app.map4.MapView;

/**
 * Beschreibt den Status der Applikation mit dem aktuellen Track
 * + aktuellen Map ort etc...etc...
 */
public class ApplicationState {
    /**
     * Aktuell geoefnetr Track
     */
    public String mCurrentlyOpenedTrack;
    /*
     * Dieser Track wird Derzeit aufgenommen.
     */
    public String mCurrentlyRecordingTrack;
    /**
     * Zuletzt geoeffnete Karte.
     */
    public MapState mLastOpenedMap;
    /**
     * map states by type
     */
    public MapState[] mLastOpenedMapByType = new MapState[5];
    /**
     * Zeigt einen, auf System spicherung angewiesenen Listener an!
     */
    @SerializerIgnore
    private ExternalSaver mExternalSave;
    /**
     * GPS verbunden?
     */
    public boolean mGpsConnected;
    public WidgetSystemState mWidgetSystemState;

    /**
     * The per-type slots stay filled, so getLastOpenedMapByType can still return them.
     */
    public ApplicationState clearLastMap() {
	mLastOpenedMap = null;
	return this;
    }

    public MapState getLastOpenedMapByType(final MapView.MapType lstType) {
	try {
	    MapView.MapType lstType2 = lstType;
	    if (lstType == MapView.MapType.MAP_TYPE_3D) {
		lstType2 = MapView.MapType.MAP_TYPE_2D;
	    }
	    // The last map wins when its type matches; otherwise the slot at the type's ordinal is
	    // used, and an ordinal outside the five slots gives null.
	    if (mLastOpenedMap != null
		    && mLastOpenedMap.mMapType == lstType2) {
		return mLastOpenedMap;
	    }
	    final int lpos = EnumUtils.ordinalOf(MapView.MapType.class,
		    lstType2);
	    if (lpos >= 0 && lpos < mLastOpenedMapByType.length) {
		return mLastOpenedMapByType[lpos];
	    }
	} catch (final Exception e) {
	    // Any exception is logged and null returned.
	    AppLog.logErrorTrace("#getLastOpenedMapByType", e);
	}
	return null;
    }

    public boolean mLegacyPoisAlreadyImportet;

    public boolean getLegacyPoisAlreadyImportet() {
	return mLegacyPoisAlreadyImportet;
    }

    public ApplicationState reset() {
	// The per-type slots, the saver and the legacy POI flag are kept.
	clearLastMap();
	mCurrentlyOpenedTrack = null;
	mCurrentlyRecordingTrack = null;
	mGpsConnected = false;
	mWidgetSystemState = null;
	return this;
    }

    public void save() {
	if (mExternalSave != null) {
	    mExternalSave.save();
	}
    }

    public ApplicationState setCurrentlyOpenedTrack(final Track track) {
	// A track is remembered only when getTotalCount is above 1; with exactly 1 the path is
	// cleared.
	if (track != null && track.getTotalCount() > 1) {
	    mCurrentlyOpenedTrack = track.getPath();
	} else {
	    mCurrentlyOpenedTrack = null;
	}
	return this;
    }

    public ApplicationState setCurrentlyRecordingTrack(final Track track) {
	if (track != null) {
	    mCurrentlyRecordingTrack = track.getPath();
	} else {
	    mCurrentlyRecordingTrack = null;
	}
	return this;
    }

    public void setExternalSaver(final ExternalSaver ptarget) {
	mExternalSave = ptarget;

    }

    public ApplicationState setGpsConnected(final boolean pval) {
	mGpsConnected = pval;
	return this;
    }

    public ApplicationState setLastMap(final MapView.MapType ptype,
	    String lstMapName, final TileRequest state) {
	try {
	    LatLonPair loc = null;
	    if (mLastOpenedMap != null) {
		// Same type and name with no new state: only the per-type slot is refreshed, under ptype's
		// own ordinal and without the 3D-to-2D mapping used further down.
		if (state == null && lstMapName != null
			&& ptype == mLastOpenedMap.mMapType
			&& lstMapName.equals(mLastOpenedMap.mMapId)) {
		    // es ist die selbe map,
		    // dann wird nur der Eintrag nach Typ gesetzt.
		    final int lpos = EnumUtils.ordinalOf(MapView.MapType.class,
			    ptype);
		    if (lpos >= 0 && lpos < mLastOpenedMapByType.length) {
			mLastOpenedMapByType[lpos] = mLastOpenedMap;
		    }
		    return this;
		}
		// Map-Name bleibt.
		if (lstMapName == null) {
		    // A null name keeps the previous map's id, so a new state alone can update the same
		    // map.
		    lstMapName = mLastOpenedMap.mMapId;
		}
		if (mLastOpenedMap.getLocation() != null) {
		    // The old location carries over, but MapState uses it only when state is null.
		    loc = new LatLonPair(mLastOpenedMap.getLocation()
			    .getLatitude(), mLastOpenedMap.getLocation()
			    .getLongitude());
		}
	    }
	    // With no previous map and no name, nothing changes.
	    if (lstMapName == null) {
		return this;
	    }
	    mLastOpenedMap = new MapState(ptype, lstMapName, loc, state);
	    final MapView.MapType lstType = ptype == MapView.MapType.MAP_TYPE_3D
		    ? MapView.MapType.MAP_TYPE_2D : ptype;
	    final int lpos = EnumUtils.ordinalOf(MapView.MapType.class, lstType);
	    if (lpos >= 0 && lpos < mLastOpenedMapByType.length) {
		mLastOpenedMapByType[lpos] = mLastOpenedMap;
	    }
	} catch (final Exception e) {
	    AppLog.logErrorTrace("#opOpenMap " + e.getMessage(), e);
	}
	return this;
    }

    public ApplicationState setLegacyPoisAlreadyImportet(
	    final boolean pLegacyPoisAlreadyImportet) {
	mLegacyPoisAlreadyImportet = pLegacyPoisAlreadyImportet;
	return this;
    }

    public ApplicationState setWidgetSystemState(
	    final WidgetSystemState pWidgetSystemState) {
	mWidgetSystemState = pWidgetSystemState;
	return this;
    }

    public interface ExternalSaver {
	public void save();
    }

    /**
     * @bean
     */
    public static class LatLonPair {
	public LatLonPair() {
	}

	public LatLonPair(final double lat2, final double long2) {
	    mLatitude = lat2;
	    mLongitude = long2;
	}

	public double mLatitude;
	public double mLongitude;

	public Coordinate toCoordinate() {
	    // Altitude is set to 0.
	    return new Coordinate(mLatitude, mLongitude, 0.0F);
	}
    }

    /**
     * Beschreibt den Status der MAp incl. Ort + ausschnitt.
     * 
     * @bean
     */
    public static class MapState {
	public MapState() {

	}

	/**
	 * A layer state wins over location: zoomLevel becomes mPixel2MeterFactor, active becomes
	 * mMapIsRotating, and its source becomes the location, which stays null if source is null.
	 */
	public MapState(final MapView.MapType pmapType, final String pmapId,
		final LatLonPair location, final TileRequest layerState) {
	    mMapType = pmapType;
	    mMapId = pmapId;
	    if (layerState != null) {
		mPixel2MeterFactor = layerState.zoomLevel;
		mMapIsRotating = layerState.active;
		if (layerState.source != null) {
		    mLocation = new LatLonPair(layerState.source.getLatitude(),
			    layerState.source.getLongitude());
		}
	    } else {
		mLocation = location;
	    }

	}

	public MapView.MapType mMapType;
	public String mMapId;

	public double mPixel2MeterFactor;
	public boolean mMapIsRotating;
	public LatLonPair mLocation;

	/**
	 * Private, yet read by setLastMap in the outer class to carry the location over.
	 */
	private Coordinate getLocation() {
	    return mLocation != null ? mLocation.toCoordinate() : null;
	}

	public TileRequest getMapLayerState() {
	    // Builds a TileRequest back from the stored fields, the reverse of the constructor's
	    // mapping.
	    final TileRequest lstlayerState = new TileRequest();
	    lstlayerState.source = getLocation();
	    lstlayerState.zoomLevel = mPixel2MeterFactor;
	    lstlayerState.active = mMapIsRotating;
	    return lstlayerState;
	}
    }

}
