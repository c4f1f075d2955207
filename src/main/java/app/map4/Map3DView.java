/*
 * Shows terrain in 3D through a GLMap renderer. It pairs the height map found by
 * OfflineMap.findHeightMap with an offline texture map, and answers the renderer's requests for
 * elevation tiles, texture tiles and coordinate conversions through a TileLoader. Each loaded
 * elevation tile is passed on with a text list of nearby POIs. Touch, compass, orientation-sensor
 * and GPS-fix input become renderer calls that move the camera, while posButton flags,
 * HeadingTracker and a BacklightTimeout controller decide whether the camera follows the position.
 * The lifecycle is createView, which builds the renderer through resizeMap and sets open, then
 * loadMap, whose background task waits for the renderer before placing camera and track; hide2 and
 * cancel hide it and may schedule close, which tears it down and nulls it. Most methods first
 * check isOpen(), so calls before creation or after closing do nothing.
 */
package app.map4;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.bootstrap.OrientationSensor;
import app.bootstrap.SensorListenerRegistry;
import app.core.AppLog;
import app.core.OrientationReceiver;
import app.core.ByteData;
import app.core.ExecutorId;
import app.core.FloatListener;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core2.IconLoader;
import app.core2.AppRoot;
import app.core2.SignalLatch;
import app.elevation.ElevationListener;
import app.elevation.ElevationModels;
import app.elevation.ElevationTile;
import app.geo.HeadingTracker;
import app.geo.LocationProvider;
import app.geo.Projection;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.geo3.GeoMath;
import app.geo3.MapSource;
import app.license.LicenseService;
import app.maps2.LayerProvider;
import app.io.StatusHolder;
import app.maps2.TileRequest;
import app.poi.Poi;
import app.poi.PoiLocation;
import app.poi.PoiSelection;
import app.poi2.PoiCatalog;
import app.poi4.PoiCallback;
import app.poi4.PoiManager;
import app.selection.ToggleHolder;
import app.track3.Track;
import app.track3.TrackPoint;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.BaseCanvasLayer;
import app.ui3.LayerCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;

import settings.AppSettings;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackController;
import fendelor.apps.common.GrantState;
import fendelor.apps.common.Phase;
import fendelor.apps.common.TrackView;
import fendelor.apps.common.TrialTimer;

/**
 * Several interface methods here return fixed values: isLoaded, isReady and isVisible give false,
 * and locationToGrid and gridToLocation give null.
 */
public class Map3DView extends BaseCanvasLayer
        implements MapView, TrackView, OrientationReceiver, FloatListener, Projection, ElevationListener
{
	private final int[] screenPos = new int[] { 0,0 };
    private final StatusHolder status = new StatusHolder();

    /**
     * ticker keeps the screen canvas that is current at construction time. isPointOnTrack reads
     * its press position and setDateTimeUtc shows its ticker text. The peak and hut category ids
     * in poiFilter are the only categories onTileLoaded asks for.
     */
    public Map3DView(TrackController uiHost)
    {
        this.uiHost = uiHost;
        ticker = AppController.getInstance().currentScreen;
        controller = createController();
        poiFilter.append(PoiCatalog.getInstance().peak.getId());
        poiFilter.append(PoiCatalog.getInstance().hut.getId());
    }

	/**
	 * Called from the renderer's hitTest with the pick as latitude (pressX) and longitude
	 * (pressY). It converts that point to pixels on the texture map at index glMap.tileIndex and
	 * gets a grant from TrialTimer. When 3D is not enabled the grant is forced to NOT_GRANTED, and
	 * a missing map also yields NOT_GRANTED with pixel 0,0. The UI is informed only when
	 * MapLayer.updateCachedOwner returns true. The result is whether the grant is granted.
	 */
	public boolean pickAt(int what, float pressX, float pressY)
	{
        final int mapID = glMap.tileIndex;

        int px = 0;
        int py;
        MapSource map = null;
        try
        {
            map = getMapAtlas(mapID);
            if(map != null)
            {
                final int[] pos = map.toPixels(new Coordinate(pressX, pressY, 0), null);
                px = pos[0];
                py = pos[1];
            }
            else
            {
                py = 0;
                px = 0;
            }
        }
        catch(Exception e) { AppLog.logErrorTrace("hl()", e); py = 0; }

        // createSession is called only when a texture map was found, so a missing map never opens
        // a trial session.
        GrantState grant = map == null ? GrantState.NOT_GRANTED : TrialTimer.createSession(map, mapID, px, py);
        final boolean enabled = TrialTimer.isEnabled();
        if(!enabled)
            grant = GrantState.NOT_GRANTED;

        if(MapLayer.updateCachedOwner(this, grant))
		{
            final ByteData image = map != null ? map.getImage() : null;

            // Each message part is the empty string when its condition does not hold, and a double
            // newline is passed as the last argument. For example, with 3D disabled and the grant
            // not granted, only the pro message has text.
            final String hint = TextUtils2.joinNonEmpty(!enabled ? StringTable.msg3DRequiresPro : "",
                    grant.isGranted() ? StringTable.msgCurrentMapRequiresLicense : "", "\n\n");

            // Both array slots can be null: the license entry only appears when 3D is disabled,
            // the map image only when the grant is granted.
            uiHost.exportTracks(new ByteData[] { !enabled ? LicenseService.BASE_LICENSE : null, grant.isGranted() ? image : null },
                    hint, grant);
		}
		return grant.isGranted();
	}

    /**
     * Only an OfflineMap descriptor can yield a texture map for an index. Any other descriptor
     * type, a null desc or an exception during lookup is logged and gives null, so callers must
     * handle null.
     */
    private MapSource getMapAtlas(int i)
    {
        MapSource map = null;
        if (desc != null) {
            try {
                if (desc instanceof OfflineMap) {
                    map = ((OfflineMap)desc).getDescriptor(i);
                }
                else {
                    AppLog.logErrorLine("hl() - mDesc kein MapAtlas \""+ heightMap.getClass().getName());
                }
            } catch (Exception e) { AppLog.logErrorTrace("hl()", e); }
        }
        else { AppLog.logErrorLine("hl() - mDescBase==null?"); }
        return map;
    }

    /**
     * Called from the controller's onStateChanged with the old and new active flag. Inside,
     * isOpen() is the view's method and not the parameter, so nothing happens until the renderer
     * is open. Switching off clears both posButton flags, disables HeadingTracker and resets the
     * camera with -1 parameters. Switching on restores a heading mode saved by isPointOnTrack, or
     * sets flag 2 when neither flag is set.
     */
    private void applyOpenState(final boolean wasOpen, final boolean isOpen)
    {
        if(!isOpen())
            return;

        // Positions GPS Icon in anderen Modus schalten
        if (wasOpen && !isOpen)
        {
            MapLayer.posButton.clearFlag(2);
            MapLayer.posButton.clearFlag(64);

            HeadingTracker.applyState(false);
            uiHost.setGridVisible(false);
            if (location != null)
                glMap.nativeSetLocationLatLon((float)location.getLatitude(), (float)location.getLongitude(), -1, -1, 0, 0);
            uiHost.release();
        }


        // NICHT zuvor offen
        if (!wasOpen)
        {
            uiHost.setGridVisible(isOpen);
            if (isOpen)
            {
                final boolean dirFake = MapLayer.posButton.hasFlag(2);

                final boolean isGPS = MapLayer.posButton.hasFlag(64);

                // savedMode is set to 1 only by isPointOnTrack and is reset to 0 here, so the
                // saved heading mode is restored once.
                if (savedMode == 1)
                {
                    HeadingTracker.applyState(true);
                    HeadingTracker.mode = savedMode;
                    savedMode = 0;

                    MapLayer.posButton.clearFlag(2);
                    MapLayer.posButton.setFlag(64);
                }
                else if (!dirFake && !isGPS)
                {
                    MapLayer.posButton.setFlag(2);
                }

                LocationProvider.refreshCurrent();
                uiHost.release();

            }
            // Setting touched stops isPointOnTrack from saving the heading mode again until
            // isPointNear clears it. It is set whenever the old state was off, even if the new
            // state is off too.
            touched = true;
        }
    }

    /**
     * The anonymous controller keeps its active state in the view's active field. It is always
     * ready and never locked, and it is only allowed while this layer is the active one.
     */
    private BacklightTimeout createController()
    {
        return new BacklightTimeout()
        {
            @Override protected boolean isLocked()             { return false; }
            @Override protected boolean isReady()              { return true; }
            @Override protected boolean isAllowed()            { return Map3DView.this.isActiveLayer(); }
            @Override protected boolean isActive()             { return active; }
            @Override protected void onStateChanged(boolean state) {
                // The old state must be read before active is overwritten. Storing first would
                // pass equal values to applyOpenState, and the on/off transition would be missed.
                boolean oldState = isActive();
                applyOpenState(oldState, state);
                active = state;
            }
            @Override protected void onInput(final boolean start) {  }
        };
    }

    /**
     * Renderer POI ids are categories minus this base, and sendClickedPoi adds it back. For
     * example, category 10003 is sent as 3 and returns as 10003.
     */
    private final int poiBase = 10000;
    private final ObjectList<Integer> poiFilter = new ObjectList<Integer>();

    /**
     * Skips work while closing is set by hide2 or resetView. The tile's corner (tileX, tileY) and
     * the next corner (tileX+1, tileY+1) give the bounds used for the POI query. fetchPois may
     * block for up to 2 s, and the renderer only receives the bytes if it is still open
     * afterwards.
     */
    @Override
    public void onTileLoaded(final ElevationTile tile)
    {
        try
        {
            if (tile == null || closing == true)
                return;
            final int lon = tile.tileX;
            final int lat = tile.tileY;
            final Coordinate tl = ElevationModels.getDefault().getPosition(lon, lat);
            final Coordinate br = ElevationModels.getDefault().getPosition(lon +1, lat +1);
            // BoundingBox is built from the left longitude and lower latitude of the far corner,
            // then the right longitude of the far corner and the latitude of the near corner.
            final BoundingBox bounds = new BoundingBox(tl.getLongitude(), br.getLatitude(), br.getLongitude(), tl.getLatitude());
            final byte[] poiBuffer = fetchPois(bounds, poiFilter);

            if(glMap != null && isOpen())
                glMap.notifyTileBytes(tile.data, poiBuffer, tile.path);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Backoff state for the POI query, kept across calls. timedOut marks one timeout, failCount
     * counts further consecutive timeouts, and tickCount counts calls skipped while backing off.
     */
    private int failCount = 0;
    private int tickCount = 0;
    private boolean timedOut = false;
    /**
     * Turns the POI manager's asynchronous callback into a blocking call: the callback stores the
     * result and signals a latch, which is awaited for 2000 ms. Example: timeouts on calls 1 to 4
     * set timedOut, then failCount to 1, 2 and 3. Calls 5 to 15 skip the query, and the eleventh
     * skip resets all counters, so call 16 queries again. Skipped or timed-out calls leave ps[0]
     * null and return an empty byte array. A callback that arrives late writes to a local array
     * nobody reads.
     */
    private byte[] fetchPois(BoundingBox bb, ObjectList<Integer> f)
	{
		final PoiManager poiManager= PoiManager.getInstance();
		final StringBuilder s = new StringBuilder();
        final PoiSelection[] ps = new PoiSelection[1];
		try
		{
            final SignalLatch lock = new SignalLatch();
            final PoiCallback r = new PoiCallback()
			{
				@Override
				public void deliver(PoiSelection poiSelection)
				{
                    ps[0] = poiSelection;
                    lock.signal();
				}
			};
			if(failCount < 3)
			{
				poiManager.getPoisInBBox(bb, poiFilter, r);

                // sync wait
                boolean signaled = lock.awaitSignal(2000);
                if(!signaled)
                {
                    if(timedOut)
                        this.failCount++;
                    else
                        timedOut = true;
                }
                else
                {
                    timedOut = false;
                }
			}
			else
			{
				tickCount++;
				if(tickCount > 10)
				{
					failCount = 0;
					tickCount = 0;
                    timedOut = false;
				}
			}

			final PoiSelection poiPoiSelection = ps[0];
			if(poiPoiSelection != null)
			{
				// Each POI with a title becomes one line of title, latitude, longitude and id
				// separated by commas. POIs without a title are left out.
				for (final Poi p : poiPoiSelection.getPois())
				{
					final PoiLocation l = p.getLocation();
					String t = p.getTitle();
					if (t != null)
					{
						if (t.length() >= 32)
							t = t.substring(0, 32);       // max 32 Zeichen pro Poi Label

						// Example: category 10005 with poiBase 10000 gives id 5.
						final int id = p.getCategory() - poiBase;
						s.append(t).append(",").append((float) l.getCoordinate().getLatitude()).append(",").append((float) l.getCoordinate().getLongitude()).append(",").append(id).append("\n");
					}
				}
			}
		} catch(Exception e)
		{
			AppLog.logErrorTrace("*** 3D GetPois failed "+ e.getMessage(), e);
			return new byte[0];
		}

		// String.getBytes() without an argument uses the platform default charset.
		return s.toString().getBytes();                 // Linefeed getrennte Poi Liste
	}

    /**
     * Set by setTrackData. moveToLocation draws it only while no track was set through setTrack,
     * and setTrack(null) leaves it in place.
     */
    private Track pendingTrack = null;
    @Override
    public void setTrackData(Track t) {
        this.pendingTrack = t;
        // Set track filter if map descriptor is available
        if (heightMap != null && t != null) {
            t.setMapSource(heightMap);
        }
    }

    /**
     * Returns the middle of the track's north-west and south-east corners, shifted by the offsets.
     * Example: corners (47.2, 11.0) and (47.0, 11.4) give (47.1, 11.2); with offsetLat -0.02 that
     * becomes (47.08, 11.2).
     */
    private TrackPoint trackOffsetPoint(Track segment, double offsetLat, double offsetLng)
	{
		final Coordinate start= segment.getNorthWest();
		final Coordinate end= segment.getSouthEast();

		final double lat= 0.5 * (start.getLatitude() + end.getLatitude());
		final double lng= 0.5 * (start.getLongitude() + end.getLongitude());

		final TrackPoint point= new TrackPoint();
		point.setLatitude(lat + offsetLat);
		point.setLongitude(lng + offsetLng);

		return point;
	}

    /**
     * Mode 0 selects level 1 and any other mode selects level 2. Work is done only when this
     * differs from the stored prop_3d_zoom. desc must be an OfflineMap and glMap must exist,
     * because both are used without checks. Pending texture and elevation loads are cancelled
     * before the map is switched, the track is dropped, and the camera returns to the remembered
     * location.
     */
    public void setZoomMode(int mode)
    {
        final int level = mode == 0 ? 1 : 2;
        // This local savedMode hides the field of the same name; it only holds the stored zoom
        // level.
        int savedMode = readZoomSetting();

        if(savedMode != level)
        {
            final Coordinate copy = getLocation();
            final OfflineMap map = (OfflineMap)desc;

            tileLayer.cancel();
            ElevationModels.getDefault().cancelLoading(false);

            // Going through setMapMode with mode 1 and enable 0 also clears highlighting and
            // switches the sensors off.
            setMapMode(1, 0);
            setMapMode(1000, 0);

            glMap.setMap(map, level);
            // A failed write is ignored, so the new level is in effect for this session even if it
            // was not stored.
            try { AppRoot.getInstance().setProperty("prop_3d_zoom", level == 1 ? "1" : "2"); }
            catch (final Exception iox) {   }

            if(getTrack() != null)
                setTrack(null);
            centerOn(copy);
        }
    }

	/**
	 * Returns 1 only when prop_3d_zoom is "1" (the default) or the lookup throws. Any other value,
	 * such as "2" or "x", gives 2.
	 */
	private int readZoomSetting()
    {
        int l = 1;
        String s;
        try {
            s = AppRoot.getInstance().getPropertyOr("prop_3d_zoom", "1");
            if(!s.equals("1"))
                l = 2;
        }
        catch(Exception e)  { e.printStackTrace(); }
        return l;
    }

	/**
	 * Sends mode 1001 with 1 when the prop_3d_shadow_dist key exists and 0 when it does not. A
	 * failing lookup leaves 1.
	 */
	@Override
	public void reload()
    {
        if(glMap != null)
        {
            int s = 1;
            try { s = AppRoot.getInstance().hasKey("prop_3d_shadow_dist") ? 1 : 0; }
            catch (Exception e) { }

            setMapMode(1001, s);
        }
    }

    /**
	 * Setzt das Verhalten des Displays
	 */
	public void setMapMode(final int mode, int enable)
    {
        if (glMap!= null)
		{
			if (mode == 1)
			{
				if (enable == 0 || enable == 1)
                    lastSetMode = enable;
                setHighlighted(false);

				// Modus 1 schaltet bei enable == 2 die Sensorsteuerung ein
				tracking= enable == 2;

				setSensorsActive(tracking);
				// The calibration hint appears only the first time tracking is switched on for
				// this view instance.
				if (tracking && firstTime)
				{
                    final String title=StringTable.threeDPeakFinder;
                    final String message=StringTable.compassCalibrationHint;
					AppActions.showMessage(title, message);
					firstTime= false;
				}
			}
			glMap.nativeSetMode(mode, enable);
			if(mode == 1000 && enable == 2)
				reload();
		}
	}

	/**
	 * tracking is true while mode 1 runs with enable 2, and onFix ignores GPS fixes during that
	 * time. firstTime guards the one-time calibration message.
	 */
	private boolean tracking= false, firstTime= true;

	@Override
	public Coordinate gridToLocation(final int x_grid, final int y_grid) {
		return null;
	}

	/**
	 * Keeps the current heading and camera angle (0 without a renderer) and only changes the
	 * position. It returns the heightMap grid cell from moveToLocation.
	 */
	public int[] centerOn(Coordinate c)
	{
         final int currentHeading = HeadingTracker.getHeading();
         final int currentAngle = glMap != null ? glMap.cameraAngle : 0;
        return moveToLocation(c, currentAngle, currentHeading);
    }

    private int lastSetMode = 0;
	/**
	 * A null or invalid coordinate falls back to getLocation() through centerOn. The result of
	 * that recursive call is dropped, so this path returns null. A valid coordinate becomes
	 * location (and the anchor, if none is set yet). The camera uses the given angle, 30 and
	 * azimuth only when posButton flag 2 or 64 is set, and -1 parameters otherwise. The return
	 * value is the heightMap grid position, also stored in screenX/screenY, or null without a
	 * height map or on an exception.
	 */
	public int[] moveToLocation(Coordinate crd, final int camAngle, final int azimuth)
	{
		try
		{
			if(crd == null || !crd.isValid())
			{
				crd = getLocation();
				if(crd != null)
                    centerOn(crd);      // Rekursion
			}
            else
            {
                // initial anfang merken
                if(this.anchorLocation == null)
                    this.anchorLocation = crd;

                location = crd;
                if(glMap != null && isOpen())
                {
                    final boolean dir = MapLayer.posButton.hasFlag(2);
                    final boolean gps = MapLayer.posButton.hasFlag(64);

                    if(dir || gps)
                    {
                        glMap.nativeSetLocationLatLon((float)crd.getLatitude(), (float)crd.getLongitude(), camAngle, 30, azimuth, 0);
                        // The pending track is flattened into latitude/longitude pairs on every
                        // such move while no track has been set. For example, 3 points give 6
                        // floats [lat0, lon0, lat1, lon1, lat2, lon2]. It is sent with no markers,
                        // style 1 and spurColor.
                        final Track lastTrack = pendingTrack;
                        if(lastTrack != null && track == null)
                        {
                            final ObjectList<TrackPoint> pts = lastTrack.getPoints();
                            final int mc = pts.size();
                            final float[] trackPts = new float[mc * 2];
                            for(int i = 0, t = 0; i < mc; i++)
                            {
                                final Coordinate mc2 = pts.elementAt(i);
                                trackPts[t] = (float)mc2.getLatitude();
                                t++;
                                trackPts[t] = (float)mc2.getLongitude();
                                t++;
                            }
                            glMap.nativeSetTrack(trackPts, new float[0], new String[0], 1, MapSymbols.spurColor[0]);
                        }
                    }
                    else
                    {
                        glMap.nativeSetLocationLatLon((float)crd.getLatitude(), (float)crd.getLongitude(), -1, -1, 0, 0);
                    }
                }

                if(heightMap != null)
                {
                    final int[] a = heightMap.locationToGrid(crd);
                    screenX = a[0]; screenY = a[1];
                    return a;
                }
            }

        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

    public void onCameraHeight(int height) { }

	/**
	 * Draws only while the renderer is not open, and not at all in manual orientation before open
	 * is set. The logo is centred and the label sits 16 px below the logo's bottom edge. Example:
	 * height 400 and icon height 100 give halfH 200 and y = 200 + 50 + 16 = 266. The previous font
	 * is restored afterwards.
	 */
	@Override
	public void paintBackground(final Graphics g)
	{
		if(!isOpen())
		{
			if(AppSettings.instance.isManualOrientation() && open==false)
				return;

			final int halfW = getWidth() / 2, halfH = getHeight() / 2;
			Image icon;
			Font oldFont = g.getFont();

			icon = IconLoader.loadIconPlain("l_logo.png");
			g.drawImage(icon, halfW, halfH, 3);        // HCENTER | VCENTER
			int y = halfH+ icon.getHeight()/2 +16;
			g.setFont(AppController.fontSmallFaceC);
			g.setColor(0x64ca);
			g.drawString("3D", halfW, y, 17);          // HCENTER | TOP
			g.setFont(oldFont);
		}
	}

	/**
	 * Reached from the renderer's setAltitudeTxt, which forwards only values that have changed.
	 */
	public void setAltitudeText(int i)
	{
		uiHost.setScale(i);
	}

	/**
	 * Handles a touch release. When it lies within GeoMath.isWithin's tolerance of 40 from the
	 * canvas press point, it is a tap and is sent with action 1. Otherwise, if the controller is
	 * on and no area touch happened, the heading mode is saved for applyOpenState and the camera
	 * is reset to location. Flag 2 is always cleared and the method always returns true.
	 */
	@Override
	public boolean isPointOnTrack(int x, int y)
    {
        final GLMap mapView = glMap;
        if(mapView != null && isOpen())
		{
			this.uiHost.centerOn(getLocation());

            final LayerCanvas current = ticker;
            boolean clicked = GeoMath.isWithin(current.pressX, current.pressY, x, y, 40);
            if(clicked)
			{
				mapView.nativeSetTouch(x, y, -1, -1, getScaleX(), getScaleY(), 1);
				return true;
			}
			else if(controller.isEffectivelyOn() && !touched)
			{
				savedMode= HeadingTracker.mode;
				setHighlighted(false);
				mapView.nativeSetLocationLatLon((float)location.getLatitude(), (float)location.getLongitude(), -1, -1, 0, 0);
			}
		}
        MapLayer.posButton.clearFlag(2);
        return true;
	}
    /**
     * Clears touched so a later release may save the heading mode, and forwards a single-point
     * action 0 with -1 width and height.
     */
    @Override
    public boolean isPointNear(int x, int y)
    {
        touched= false;
        if(glMap != null && isOpen())
        {
            glMap.nativeSetTouch(x, y, -1, -1, getScaleX(), getScaleY(), 0);
        }
        return true;
    }
    @Override
    public boolean isPointOver(int x, int y)
    {
        if(glMap != null && isOpen())
        {
            glMap.nativeSetTouch(x, y, -1, -1, getScaleX(), getScaleY(), 2);
        }
        return true;
    }

    @Override
    public int getOffset() { return 0; }

	// letzter Parameter von nativeSetTouch: 0 = down, 1 = up, 2 = move
	@Override
	public boolean isAreaClear(int x, int y, int width, int height)
	{
        if(glMap != null && isOpen())
		{
			glMap.nativeSetTouch(x, y, width, height, getScaleX(), getScaleY(), 1);
			touched= true;
			return true;
		}
        return false;
    }
    @Override
    public boolean isAreaOverlapping(int x, int y, int width, int height)
	{
        if(glMap != null && isOpen())
		{
			glMap.nativeSetTouch(x, y, width, height, getScaleX(), getScaleY(), 0);
			touched= true;
			return true;
		}
		return false;
	}
    @Override
    public boolean isAreaVisible(int x, int y, int width, int height)
	{
        if(glMap != null && isOpen())
		{
			glMap.nativeSetTouch(x, y, width, height, getScaleX(), getScaleY(), 2);
			touched= true;
			return true;
		}
		return false;
	}

	@Override
	public MapDescriptor2 getMap()
    {
        return descBase;
    }
    @Override
    public MapDescriptor2 getDescriptor()
    {
        return desc;
    }
    /**
     * Always two entries, height map first and texture map second; either can be null before
     * loadMap.
     */
    @Override
    public MapDescriptor2[] getMapLayers()
    {
        return new MapDescriptor2[]{ heightMap, desc };
    }

    @Override
    public Coordinate getCenter()
	{
		return getLocation();
	}

	/**
	 * heightMap is the map file behind the height-map descriptor descBase, and desc is the offline
	 * texture map. anchorLocation is the first valid position passed to moveToLocation; setTrack
	 * replaces it with the current location.
	 */
	protected MapDescriptor heightMap;
	protected MapDescriptor2 descBase, desc;
	protected int screenX, screenY, viewWidth, viewHeight;
	protected Coordinate anchorLocation, location = null;
    private SensorListenerRegistry sensorListener = null;
    private TileLoader tileLayer;

    protected Track track;
	protected boolean onRoute;

    /**
     * lastState is the tracker state of the previous onFix call. savedMode carries a heading mode
     * from isPointOnTrack to applyOpenState. touched is set by area touches and applyOpenState and
     * cleared by isPointNear. closing is set by hide2/resetView, cleared by show/createView, and
     * makes onTileLoaded drop tiles. lastCameraAngle feeds HeadingTracker.snapHeading.
     */
    private int lastState = 0, savedMode = 0;
    private boolean touched =false;
    private boolean closing = false;
    private final int[] pointBuffer = new int[2];
    private final ObjectList<Poi> clickedPois = null;
    private int lastCameraAngle = 0;

    public float cursorX = 0.0F;
    public float cursorY = 0.0F;
    public float cursorZ = 0.0F;
    public int cursorState = 0;
    public float cameraAngle = 0.0F;

    public TrackController uiHost;

	/**
	 * glMap is null until resizeMap builds it and again after close. The timers are created in
	 * createView and cancelled in close.
	 */
	protected GLMap glMap;
    private Timer closeTimer, redrawTimer;
    private TimerTask autoCloseTask;

	/**
	 * Runs on the VIEW executor. Timers are created only when no renderer exists. After a
	 * successful run the map is sized to the current canvas, which builds the renderer if open is
	 * still false, and closing is cleared. Errors are only logged.
	 */
	public void createView()
	{
        final Task task = new Task()
		{
            @Override
            public void onInit()
            {
                if (glMap == null) {
                    closeTimer = new java.util.Timer();
                    redrawTimer = new java.util.Timer();
                }
            }
            @Override
            public void onComplete()
            {
                if(error == null)
                {
                    try
                    {
                        resizeMap(getWidth(), getHeight());
                        removeFromRoot();
                        closing = false;
                    } catch (Exception e) { AppLog.logErrorTrace("createNewView", e);  }
                }
                else
                {
                    AppLog.logError("Error!", error);
                }
            }
        };
		TaskExecutor.runOn(task, ExecutorId.VIEW);
	}

	/**
	 * With an open renderer, this shows it and pushes the zoom mode (stored level minus one, so 0
	 * or 1). With open still false, it builds the renderer at the stored level and sets open. When
	 * open is set but the renderer is not yet created or is closed, only the size is stored.
	 */
	public void resizeMap(int w, int h)
	{
		viewWidth= w; viewHeight= h;

		if(glMap != null && isOpen())
		{
			glMap.show();
            int zoom = readZoomSetting();
            uiHost.setMode(zoom - 1);
		}
		else if(!open)
		{
            int zoom = readZoomSetting();
            uiHost.setMode(zoom - 1);
            final Map3DView owner = this;
			glMap= new GLMap(owner, zoom)
            {
                private long loadingStart = 0;

                // The pick result from pickAt is ignored; the renderer is always told the hit was
                // handled.
                @Override
                public boolean hitTest(final int what, final float x, final float y)
                {
                    owner.pickAt(what, x, y);
                    return true;
                }

                // Texture levels are offset by glMap.tileIndex before the request. The setMode
                // call hides the loading ticker only once 3 s have passed since loading started.
                @Override
                public void requestTexTile(final int x, final int y, final int level) {
                    if(tileLayer != null && glMap != null && Map3DView.this.isOpen())
                    {
                        tileLayer.request(x, y, level + glMap.tileIndex);
                        setMode(false, false);
                    }
                }

                // Each elevation tile request starts the loading ticker if it is not already
                // running, then returns the tile's file path from the default elevation model.
                @Override
                public String requestTile(int x, int y, long key) {
                    setMode(true, false);
                    return ElevationModels.getDefault().getTilePath(x, y);
                }

                // Returns [latitude, longitude] for a texture pixel. It gives null when not open,
                // when the loader finds no point, or when the lookup throws.
                @Override
                public float[] toCoordinate(int x, int y, int level)
                {
                    if (tileLayer != null && glMap != null && Map3DView.this.isOpen()) {
                        try
                        {
                            final Coordinate l = tileLayer.getLevelPoint(x, y, glMap.tileIndex);
                            if(l != null)
                            {
                                return new float[] {(float) l.getLatitude(), (float) l.getLongitude()};
                            }

                        }catch (Exception e) { }
                    }
                    return null;
                }

                @Override
                public int[] toPixel(float lat, float lon, int level)
                {
                    if(tileLayer != null && glMap != null && Map3DView.this.isOpen())
                    {
                        return tileLayer.project(lat, lon, glMap.tileIndex);
                    }
                    return null;
                }

                @Override
                public void breakTexTile(int x, int y, int level) {
                    if(tileLayer != null && glMap != null && Map3DView.this.isOpen())
                        tileLayer.cancelTile(x, y, level+ glMap.tileIndex);
                }
                @Override
                public void breakTexTileAll() {
                    if(tileLayer != null)
                        tileLayer.cancel();
                }
                @Override
                public TileLoader.TileRequest removeLastTile() {
                    return tileLayer != null ? tileLayer.pollLoaded() : null;
                }

                // altitude starts at 0, so a first value of 0 is never forwarded.
                @Override
                public void setAltitudeTxt(int path) {
                    if(altitude != path) { setAltitudeText(path); altitude= path; }
                }
                // add=true records the start time once and shows the loading ticker. add=false
                // hides it when forced by b or once more than 3000 ms have passed. Example: start
                // at 1000 ms, a call at 3500 keeps it and a call at 4001 hides it. With no start
                // recorded, the elapsed check is always true.
                @Override public void setMode(boolean add, boolean b) {

                     if(add) {
                         if(loadingStart == 0) {
                             loadingStart = System.currentTimeMillis();
                             AppController.setTicker(true, StringTable.loading);
                         }
                     }
                     else {
                         if(b || (System.currentTimeMillis() > loadingStart + 3000)) {
                             AppController.setTicker(false, StringTable.loading);
                             loadingStart = 0;
                         }
                     }
                }

                // Rebuilds a single POI with its category restored by adding poiBase. The map
                // controller update is posted through runOnUi.
                @Override
                public void sendClickedPoi(final String title, final float lat, final float lon, final int id) {
                    final ObjectList<Poi> pois = new ObjectList<Poi>();
                    pois.add(new Poi(title, id + poiBase, new PoiLocation(lat, lon, 0)));
                    AppController.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getApplication().getMapController()
                                    .setStyle(new ToggleHolder(PoiSelection.ofIterable(pois)));
                        }
                    });
                }
            };

            // The sensor listener is created once and only in manual orientation. setSensorsActive
            // uses it only when it is present.
            if(AppSettings.instance.isManualOrientation() && sensorListener == null)
				sensorListener = SensorListenerRegistry.create();
			// open is set before the renderer reports isCreated, so isOpen() stays false until
			// creation finishes; loadMap's task waits for both.
			open= true;
		}
	}

    /**
     * Sensors always follow tracking, even without a renderer. With one, it is shown again, the
     * zoom mode pushed and closing cleared, so elevation tiles are accepted again.
     */
    @Override
    public void show()
	{
		setSensorsActive(tracking);

		if(open && glMap != null)
		{
			glMap.show();
            int zoom = readZoomSetting();
            uiHost.setMode(zoom - 1);
            if(OrientationSensor.isAvailable())
                OrientationSensor.start(this);
            closing = false;
		}
	}

	@Override
	public boolean isLoaded() { return false; }
	@Override
	public int getLayerZPosition() { return 0; }
	@Override
	public int getZoomLevel() { return 1; }
    @Override
    public int getIndex() { return -1; }
    @Override
    public int getInterval() { return 0; }
    @Override
    public Object getRawData() { return null; }
	/**
	 * Prefers the renderer's camera position when a height map and renderer exist and that
	 * position is valid. Otherwise it returns the stored location, which may be null.
	 */
	@Override
	public Coordinate getLocation()
	{
		if (heightMap!= null && glMap != null)
		{
			Coordinate p= new Coordinate(glMap.nativeGetLocationLat(), glMap.nativeGetLocationLon(), 0);
			if (p.isValid())
				return p;
		}
		return location;
	}

	@Override
	public MapType getMapType()
	{
		return MapType.MAP_TYPE_3D;
	}

	/**
	 * Turns a heading into the renderer azimuth by adding 90 degrees per step: minus
	 * glMap.viewMode in manual orientation, otherwise the sensor rotation. There is one correction
	 * each way, so the sum must lie in -360 to 719. Example: 300 with rotation 1 gives 390, then
	 * 30. Example: 10 with viewMode 1 in manual mode gives -80, then 280.
	 */
	@Override
	public void onFloat(float path) {
        if(glMap != null && isOpen())
        {
            int gdegr= (int)path + (AppSettings.instance.isManualOrientation() ? -glMap.viewMode : OrientationSensor.getRotation())*90;
            if(gdegr >= 360)
                gdegr -= 360;
            if(gdegr < 0)
                gdegr += 360;

            if(open)
            {
                if(glMap != null)
                {
                    glMap.azimuth= gdegr;
                }
            }
        }
	}

	/**
	 * Each part is skipped on its own: the listener only if it was created, and the orientation
	 * sensor only if available.
	 */
	private void setSensorsActive(boolean on)
	{
		if(on)
		{
			if(sensorListener != null)
				sensorListener.register(this);
			if(OrientationSensor.isAvailable())
				OrientationSensor.start(this);
		}
		else
		{
			if(sensorListener != null)
				sensorListener.unregister(this);
			if(OrientationSensor.isAvailable())
				OrientationSensor.stop();
		}
	}

	/**
	 * A non-null track gets the height map as source and is stored; it is uploaded at once only
	 * when the renderer is open. Otherwise loadMap's completion sets it again and uploads it. Null
	 * removes the native track when open and clears the field.
	 */
	@Override
	public void setTrack(Track t)
	{
		if(t != null)
		{
			t.setMapSource(heightMap);
			if(!isOpen())
				this.track=t;
			else
			{
				try
				{
					this.track=t;
					uploadTrack(t);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			anchorLocation = location;
		}
		else
		{
			if(glMap != null && isOpen())
				glMap.nativeCloseTrack();
			this.track=null;
		}
    }

	/**
	 * Sends two sets: the line from getPoints as latitude/longitude pairs, and markers from
	 * getTrack as pairs with one label each. Example: 2 markers give 4 floats and 2 labels. The
	 * upload uses style 0 and trackColor.
	 */
	protected void uploadTrack(final Track track)
	{
        if(glMap == null || !isOpen())
			return;

        if(track == null)
            return;

		// Linie als float Array, Marker mit Beschriftung
		final ObjectList<TrackPoint> lines= track.getPoints();
		int mc= lines.size();

		float[] poly= new float[mc*2];
		for(int i=0, t=0; i<mc; i++)
		{
			final Coordinate p= lines.elementAt(i);
			poly[t]=(float)p.getLatitude();
			t++;
			poly[t]=(float)p.getLongitude();
			t++;
		}

		final ObjectList<TrackPoint> pts= track.getTrack();
		mc= pts.size();

		float[] mrk= new float[mc*2]; String[] mkn= new String[mc];
		for(int i=0, t=0; i<mc; i++)
		{
			TrackPoint tp= pts.elementAt(i);
			mrk[t]=(float)tp.getLatitude();
			t++;
			mrk[t]=(float)tp.getLongitude();
			t++;
			mkn[i]=tp.getLabel();
		}

		glMap.nativeSetTrack(poly, mrk, mkn, 0, MapSymbols.trackColor[0]);
	}

    /**
     * The controller gets the flag first. With true and a known location, heading tracking is
     * enabled. A non-zero heading mode moves with the current camera angle and azimuth 0,
     * otherwise centerOn keeps the heading. False, or a missing location, clears both posButton
     * flags.
     */
    @Override
    public void setHighlighted(final boolean b)
    {
        controller.applyStateKeepFresh(b);

        if(b && location != null)
        {
            HeadingTracker.setEnabled(b);

            if(HeadingTracker.mode != 0)
                moveToLocation(location, glMap != null ? glMap.cameraAngle : 0, 0);
            else
                centerOn(location);
        }
        else
        {
            MapLayer.posButton.clearFlag(2);
            MapLayer.posButton.clearFlag(64);
        }
    }

    private int altitude = 0;
	@Override
	public void setVisibleState(boolean o){ AppActions.showInfo(StringTable.view3D, StringTable.notAvailable);	}
	@Override
	public boolean isNavigating() { return false; }
	/**
	 * The 3D view is drawn on the canvas and steered through the screen's controls.
	 */
	@Override
	public boolean hasOwnControls() { return false; }
	@Override
	public GrantState getLock() { return MapLayer.getGrant(); }
	@Override
	public void setNavigating(boolean b) { }

	@Override
	public void setMarker(TrackPoint p, boolean add) {
	}

	@Override
	public void invalidate2() {}

	/**
	 * Sends one +1 scale step; resume sends -1.
	 */
	@Override
	public void zoomOut()
    {
        if(glMap != null && isOpen())
        {
            // kleiner Nudge
            glMap.nativeScale(1);
            onCameraHeight(glMap.nativeGetCameraHeight());
        }
	}

	@Override
	public MapDescriptor getLayer()
    {
		return heightMap;
	}



	/**
	 * Throws when no height map exists. A view state supplies the start location and camera angle;
	 * getViewState stores that angle in the zoom field. desc changes only for an OfflineMap
	 * different from the current one. A new loader is built the first time; after that, pending
	 * loads are cancelled and the loader is re-initialised. The renderer work runs in a background
	 * task, so true is returned before it finishes.
	 */
	@Override
	public boolean loadMap(final MapDescriptor2 mapDesc, final TileRequest behind) throws Exception
	{
        Coordinate c0 = null;
        if(behind != null)
        {
            c0 = behind.source;
            cameraAngle = behind.zoom;
        }

        MapDescriptor2 mD = OfflineMap.findHeightMap();
        if(mD == null)
            throw new Exception("#Heightmap not found!");

        descBase = mD;
        MapDescriptor map = mD.getMapFile();

        if(c0 != null)
            location = c0;

		if (heightMap != map)
		{
			heightMap= map;
		}

        if(mapDesc != null && mapDesc instanceof OfflineMap)
        {
            if (desc == null || !mapDesc.equals(desc))
            {
                desc = mapDesc;
                final OfflineMap offline = (OfflineMap) desc;
                if (tileLayer == null) {
                    tileLayer = new TileLoader(offline);
                } else {
                    // Pending tile requests and elevation loads are cancelled
                    // before the loader is re-initialised for the new map. This stops old-map
                    // tiles from arriving after the switch.
                    tileLayer.cancel();
                    ElevationModels.getDefault().cancelLoading(false);
                    tileLayer.init(offline);

                    // Same reset order as setZoomMode: modes 1 and 1000 are set to 0 before the
                    // renderer gets the new map at the stored level.
                    final int level = readZoomSetting();
                    if(glMap != null)
                    {
                        setMapMode(1, 0);
                        setMapMode(1000, 0);
                        glMap.setMap(offline, level);
                    }
                }
            }
	        else if(AppSettings.instance.isManualOrientation() && glMap != null)
            {
                glMap.show();
            }
        }

        Task task = new Task()
        {
            @Override
            public void onInit() throws InterruptedException
            {
                // muss offen sein
                int i=0;
                // Polls up to 100 times at 100 ms, about 10 s, for open plus a created renderer.
                // Running out falls back to the 2D map with the current view state.
                for (; i < 100; i++)
                {
                    if(open && glMap != null && glMap.isCreated())
                        break;
                    Thread.sleep(100);
                }
                if(i >= 100) {
                    AppLog.logErrorLine("Init 3D Timeout, reload 2D map!");
                    AppContext.getApplication().openMap(desc, getViewState(), MapView.MapType.MAP_TYPE_2D);
                    AppActions.showNotice(StringTable.view3D, StringTable.initTimeout);
                }
            }
            @Override
            public void onComplete() {
                if(error == null)
                {
                    try {
                        // The ticker is shown and forced off after 3000 ms by the redraw timer.
                        // setTrack(getTrack()) uploads a track stored while closed. Mode 1002 is
                        // then sent with the renderer's camera angle.
                        glMap.setMode(true, false);
                        if(redrawTimer != null)
                            redrawTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if(glMap != null) glMap.setMode(false, true);
                                }
                            }, 3000);

                        final Track lastTrack = getTrack();
                        if(lastTrack != null)
                            setTrack(lastTrack);
                        if(location != null)
                        {
                            glMap.nativeSetLocationLatLon((float)location.getLatitude(), (float)location.getLongitude(), -1, -1, 0, 0);
                            glMap.nativeSetMode(1002, glMap != null ? glMap.cameraAngle : 0);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
                else
                    error.printStackTrace();
            }
        };
        TaskExecutor.runDefault(task);
        return true;
    }

	/**
	 * Returns 1 instead of a camera height while the renderer is not open.
	 */
	@Override
	public int getHeight2() { return glMap != null && isOpen() ? glMap.nativeGetCameraHeight() : 1; }

	@Override
	public LayerProvider getOverlay()	       { return inputHandler; }
    @Override
    public void setViewState(TileRequest source) { }
	@Override
	public boolean isReady() { return false; }
	@Override
	public boolean isVisible() { return false; }
	@Override
	public void repaint()	{ }

	@Override
	public void setNightMode(boolean b) {
		AppActions.showInfo(StringTable.view3D, StringTable.notAvailable);
	}

	/**
	 * Served as the overlay; resetView resets it.
	 */
	private final TrackModeMenu inputHandler = new TrackModeMenu(this);
	@Override
	public void setCenter(Poi poi) {
	}

	/**
	 * controller is the BacklightTimeout from createController; its effectively-on state decides
	 * whether onFix moves the camera. open is set in resizeMap and cleared in close. active backs
	 * the controller's isActive.
	 */
	protected BacklightTimeout controller;
    public boolean open;
	private final LayerCanvas ticker;

    private boolean active;

    @Override
    public Track getTrack() { return track;   }
    @Override
    public boolean isBusy() { return onRoute; }

    @Override
    public Object getUserData() { return glMap; }

	/**
	 * In the TRACK phase, location is replaced by the track's centre shifted by -0.02 latitude,
	 * and only if a track is set. Other phases centre on the GPS position; null falls back to
	 * getLocation inside moveToLocation.
	 */
	@Override
	public void moveTo(final Phase phase, final Coordinate gpsPos)
	{
        controller.onCancel(phase);

		if(phase == Phase.TRACK)
		{
            // Mittelpunkt des Tracks, um -0.02 in der Breite versetzt
            final Track lastTrack = track;
            if(lastTrack != null)
            {
                location = trackOffsetPoint(lastTrack, -0.02, 0);
                centerOn(location);
            }
		}
		else
		{
			centerOn(gpsPos);
		}
    }

	@Override
	public void destroy()
	{
        if(glMap != null)
		   close();
	}

	/**
	 * show runs when the renderer is open, createView only when the open flag is false, and
	 * neither in between. A pending auto-close is cancelled, and this view stops listening for
	 * elevation tiles, which cancel had started.
	 */
	@Override
	public void finish()
    {
        if(isOpen())
            show();
        else if(!open)
            createView();

        if(autoCloseTask != null)
            autoCloseTask.cancel();
        ElevationModels.getDefault().removeListener(this);
    }

    /**
     * open is cleared first so isOpen() turns false and renderer callbacks stop using the loader.
     * Cancelling closeTimer also drops a scheduled auto-close; when close runs from that task
     * itself, Timer.cancel lets the running task finish. After glMap.close() it polls every 100 ms
     * until the native side reports closed, giving up after 31 tries (about 3.1 s). The renderer
     * is then marked closed, detached and dropped.
     */
    @Override
    public void close() {
        int i = 0;
        open = false;
        setSensorsActive(false);

        if(tileLayer != null)
            tileLayer.clearAll(true);
        ElevationModels.getDefault().cancelLoading(true);

        if(closeTimer != null)
        {
            closeTimer.cancel();
            closeTimer = null;
        }
        if(redrawTimer != null)
        {
            redrawTimer.cancel();
            redrawTimer = null;
        }
        if(glMap != null)
        {
            glMap.setMode(false, true);
            if(OrientationSensor.isAvailable())
                OrientationSensor.stop();

            // View loeschen ...
            glMap.close();

            // warten bis die native Seite geschlossen ist
            do {
                try {
                    Thread.sleep(100);
                    if (++i > 30)
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while(glMap.closed == false);
        }
        if(glMap != null)
            glMap.closed = true;
        if(glMap != null)
            detach();
		glMap= null;
	}

	/**
	 * Without a renderer setMapMode does nothing, so pausing a closed view is harmless.
	 */
	@Override
	public void pause()
	{
		setMapMode(1003, 0);
	}

	@Override
	public void resume()
	{
        if(glMap != null && isOpen())
        {
            glMap.nativeScale(-1);
            onCameraHeight(glMap.nativeGetCameraHeight());
        }
	}

    @Override
    public void onOrientation(float x, float y, float z, float azimuth)
    {
        final GLMap map = glMap;
        if(map != null && isOpen())
        {
            map.setCameraOffset(x, y, z);
            map.setAzimuth(azimuth);
        }
    }

    /**
     * Sends the UTC time to the renderer and shows a shadow ticker until the background poll ends.
     * It polls every 500 ms up to 40 times (about 20 s), stopping at 100 percent. It also stops if
     * the renderer is gone or a call throws. Example: 100 percent on the sixth poll removes the
     * ticker after about 3 s. The ticker is cleared in every case.
     */
    public void setDateTimeUtc(int year, int month, int day, int hour, int minute)
    {
        final GLMap map = glMap;
        if(map != null && ticker != null)
        {
            map.nativeSetDateTimeUTC(year, month, day, hour, minute);
            ticker.setTicker(new Ticker(StringTable.shadowCalculation));
            // Ticker anzeigen, bis die Schattenberechnung fertig ist (max. 40 Abfragen)
            TaskExecutor.runDefault(new Runnable() {
                @Override
                public void run() {
                    int tries = 0;
                    int percent = 0;
                    while (tries < 40 && percent < 100) {
                        try {
                            Thread.sleep(500L);
                            final GLMap current = glMap;
                            if (current != null) {
                                percent = current.nativeGetShadowPercent();
                                tries++;
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    ticker.setTicker(null);
                }
            });
        }
    }

    /**
     * Ignored while sensor tracking runs or the view is closed. A fix counts as in the map when
     * heightMap gives a grid cell, and only then replaces location. States 2 and 3 clear onRoute
     * and the heading offset. States 1 and 4 continue below, and any other state ends the block.
     * lastState is stored after the block, even when it ends early.
     */
    @Override
    public void onFix(Tracker tracker, GpsFix fix)
    {
        if(tracker != null && isOpen() && !tracking)
        {
            tracker.reset();
            final int state = tracker.getState();
            final Coordinate fixLocation = fix != null ? fix.getLocation() : null;
            final int[] grid = heightMap != null && fixLocation != null ? heightMap.locationToGrid(fixLocation) : null;
            final boolean inMap = grid != null;
            if(inMap)
                location = fixLocation;
            controller.onEvent(state, inMap, fix);
            update:
            {
                if(state != 1)
                {
                    if(state == 2)
                    {
                        onRoute = false;
                        HeadingTracker.setOffset(0);
                        break update;
                    }
                    if(state == 3)
                    {
                        onRoute = false;
                        HeadingTracker.setOffset(0);
                        break update;
                    }
                    if(state != 4)
                        break update;
                }
                if(location != null && fix != null)
                {
                    onRoute = inMap;
                    final boolean statusVisible = uiHost.isReady();
                    // A satellite count of exactly 131072 takes the status-line branch below.
                    final boolean specialSource = fix.getSatelliteCount() == 131072;
                    if(onRoute && statusVisible)
                    {
                        final String[] lines = uiHost.getNames(1);
                        if(specialSource)
                        {
                            // When the previous state was 1, the block ends here, so the status
                            // line is not added and the camera does not move.
                            if(lastState == 1)
                                break update;
                            uiHost.addWaypoint(StringTable.positionWithNetwork, 1);
                        }
                        else if(lines != null && lines[0] == StringTable.positionWithNetwork)
                        {
                            uiHost.addWaypoint(null, 1);
                        }
                    }
                    if(!onRoute)
                        HeadingTracker.setOffset(0);
                    if(grid != null && controller.isEffectivelyOn())
                    {
                        // The new angle is snapped from the previous one with step 15 and kept for
                        // the next fix. A non-zero heading mode moves with that angle and the
                        // current heading, otherwise centerOn is used.
                        final int angle = HeadingTracker.snapHeading(15, lastCameraAngle, -1);
                        final int heading = HeadingTracker.getHeading();
                        lastCameraAngle = angle;
                        if(HeadingTracker.mode != 0)
                            moveToLocation(location, angle, heading);
                        else
                            centerOn(location);
                        final boolean dir = MapLayer.posButton.hasFlag(2);
                        final boolean gps = MapLayer.posButton.hasFlag(64);
                        if(!dir && !gps)
                            MapLayer.posButton.setFlag(2);
                    }
                }
            }
            lastState = state;
        }
    }

    /**
     * Fields are filled only while open; otherwise the defaults are returned. zoom carries the
     * camera angle that loadMap reads back.
     */
    @Override
    public TileRequest getViewState()
    {
        final TileRequest state = new TileRequest();
        if(glMap != null && isOpen())
        {
            state.active = controller.isEffectivelyOn();
            state.pending = HeadingTracker.isActive();
            state.zoom = glMap.nativeGetCameraAngle();
            state.source = getLocation();
        }
        return state;
    }

    @Override
    public float getScale()
    {
        return MapSymbols.scale;
    }

    @Override
    public boolean isSelected()
    {
        final BacklightTimeout c = controller;
        return c != null && c.isEffectivelyOn();
    }

    @Override
    public boolean isClosed()
    {
        return !isOpen();
    }

    /**
     * All of these must hold: the open flag is set, the renderer exists, it reports created, and
     * it is not marked closed.
     */
    @Override
    public boolean isOpen()
    {
        if(open)
        {
            final GLMap map = glMap;
            if(map != null && map.isCreated() && !glMap.closed)
                return true;
        }
        return false;
    }

    @Override
    public int[] locationToGrid(Coordinate c)
    {
        return null;
    }

    @Override
    public void setSelected(boolean b) { }

    @Override
    public void reset() { }

    /**
     * With an open flag and a renderer, this forces the loading ticker off and sets closing so
     * elevation tiles are dropped. It hides the renderer and cancels texture and elevation loads
     * without clearing them. tileLayer is expected to exist from loadMap. Sensors are switched off
     * in every case.
     */
    @Override
    public void hide2()
    {
        if(open)
        {
            final GLMap map = glMap;
            if(map != null)
            {
                map.setMode(false, true);
                if(OrientationSensor.isAvailable())
                    OrientationSensor.stop();
                closing = true;
                glMap.hide();
                tileLayer.cancel();
                ElevationModels.getDefault().cancelLoading(false);
            }
        }
        setSensorsActive(false);
    }

    /**
     * Manual orientation closes at once. Otherwise the view is hidden and close is scheduled after
     * 600000 ms (10 × 60 × 1000) on closeTimer, and nothing is scheduled if that timer is gone.
     * The task is kept so finish can cancel it. In both cases this view then listens for elevation
     * tiles until finish.
     */
    @Override
    public void cancel()
    {
        if(AppSettings.instance.isManualOrientation())
        {
            if(open)
                close();
        }
        else
        {
            hide2();
            // nach 10 Minuten im Hintergrund schliessen
            final TimerTask task = autoCloseTask = new TimerTask() {
                @Override
                public void run() {
                    Map3DView.this.close();
                }
            };
            final Timer timer = closeTimer;
            if(timer != null)
                timer.schedule(task, 600000L);
        }
        ElevationModels.getDefault().addListener(this);
    }

    /**
     * The input handler is reset on every call. The closing guard lets the rest run only once
     * until show or createView clear it; setting closing here also covers a view that hide2 left
     * untouched because it was not open.
     */
    @Override
    public void resetView()
    {
        final TrackModeMenu handler = inputHandler;
        if(handler != null)
            handler.reset();
        if(!closing)
        {
            if(glMap != null)
                glMap.setMode(false, true);
            cancel();
            closing = true;
        }
    }

    @Override
    public String toString()
    {
        return "Map3D";
    }

}
