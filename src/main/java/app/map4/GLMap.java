/*
 * Drives a native 3D map renderer from an Android GLSurfaceView that acts as its own renderer.
 * onSurfaceCreated hands the native side the names of public wrapper methods, then sets up the
 * world map and then the offline map through setMap. After that, each onDrawFrame uploads at most
 * one queued tile texture and runs one native draw step. show, hide and close post view changes to
 * the UI thread; close clears running, so the next frame on the GL thread calls release. The
 * created, running and closed flags, guarded by stateLock and tileLock, are shared between the GL
 * thread and callers on other threads.
 */
package app.map4;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.View;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.geo3.MapSource;
import app.atlas.OfflineMap;
import app.bootstrap.AppBootstrap;
import app.bootstrap.NativeLibrary;
import app.core.AppLog;
import app.core2.IconLoader;
import app.geo.MapPoint;
import app.io.FileJob;
import app.io.FileList;
import app.io.PackLoader;
import app.poi2.PoiCatalog;
import app.storage.FileHandle;
import app.ui.Layer2;
import app.ui2.TextureUploader;
import app.ui3.AppActions;
import app.ui3.AppController;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public abstract class GLMap extends GLSurfaceView implements GLSurfaceView.Renderer, Layer2
{

    public abstract TileLoader.TileRequest removeLastTile();

	private boolean resized = false;

	private boolean running = true;

	public boolean closed = false;

	static {


		NativeLibrary.loadNativeLibrary();
	}

    /**
     * Takes the last queued tile request. Only a request that carries a bitmap gets a new texture
     * id in usage and has its levels uploaded and released under the owner's lock. A request
     * without a bitmap is still removed from the queue, but null is returned, so the frame draws
     * without a tile.
     */
    private TileLoader.TileRequest uploadTile(GL10 gl) {
        TileLoader.TileRequest tileToLoad = removeLastTile();
        if (tileToLoad != null && tileToLoad.image != null && tileToLoad.image.bitmap != null) {
                tileToLoad.usage = TextureUploader.createTexture(gl);
                synchronized (tileToLoad.owner) {
                    recycleTile(tileToLoad);
                    return tileToLoad;
                }

        }
        return null;
    }

	/**
	 * Guards created, which the GL thread writes in onSurfaceCreated and release and which other
	 * threads read through isCreated.
	 */
	private final Object stateLock = new Object();

	private boolean created = false;

	private void setCreated(boolean created) {
		synchronized (stateLock) {
			this.created = created;
		}
	}

	public boolean isCreated() {
		synchronized (stateLock) {
			return created;
		}
	}

	public native void nativeInit3D();

	public native void nativeOnPause();

	public native void nativeOnResume();

	public native void nativeOnDestroy();

	public native void nativeInitGL(int width, int height, int netheigh, String[] callback);

	public native void nativeSetFrameRates(int normal, int auto);

	public native void nativeInitAtlas(String s_name,	int width, int height, int tileWidth, int tileHeight, double heightFactor, double lat, double lon, double w_lat, double w_lon, int zoomlevel, int validmap, boolean altMap, String string);

	public native void nativeDrawIteration(double x, double y, double z,	int azimuth, int demTexId, int demTileX, int demTileY, int mapTileZ);

	public native void nativeSetMode(int mode_3D, int mode_TrackNavigation);


	public native float nativeGetLocationLat();

	public native float nativeGetLocationLon();

	public native void nativeCloseTrack();

	public native void nativeSetLocationLatLon(float lat, float lon, int dcl, int azimuth, int time, int diffGpsTime);

	public native void nativeInitMap(String mapData, int w, int h, int tw, int th, double w_lon, double w_lat, double e_lat, double e_lon, double mercLonRange);

	public native void nativeResize(int widht, int height);

	public native void nativeSetTrack(float[] trLon, float[] trLat, String[] trTags, int iLastTrack, int j);

	public native void nativeNotifyTileByteArray(byte[] bufferTexture, byte[] bufferHgt, String rectString);

	public native int nativeGetCameraHeight();

	public native int nativeGetCameraAngle();

	public native void nativeSetDateTimeUTC(int year, int month, int day, int hour, int minute);

	public native void nativeSetTouch(int mode, int iX1, int iY1, int iX2, float scale, float azimut, int degree);

	public native int nativeGetShadowPercent();

    public native void nativeScale(int percent);

	/**
	 * tileIndex starts as the selected map; since currentMap starts null, the first setMap call
	 * always sets up the atlas.
	 */
	public GLMap(MapView aHostView, int selectedmap) {
		super(MIDlet.getContext());
		this.tileIndex = selectedmap;
		this.host=aHostView;
		setRenderer(this);
		setFocusableInTouchMode(true);
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
		this.textureBase = 0;
	}


    /**
     * Shares tileLock with release, so tile data is never handed to the native side while release
     * is tearing it down.
     */
    public void notifyTileBytes ( byte[] aTextureBuffer, byte[] aHgt, String aName ) {
      synchronized ( this.tileLock ) {
        nativeNotifyTileByteArray ( aTextureBuffer, aHgt, aName);
      }
    }

    private final MapView host;

    /**
     * Uses 20 and 10 when the preferences can't be read; if only the second read fails, the first
     * value read is kept.
     */
    private void applyFrameRates() {
        int normalFps = 20;
        int autoFps = 10;

        try {
            normalFps = AppBootstrap.getHandler().getPreferences().getInt("prop_3d_fps_normal");

            autoFps = AppBootstrap.getHandler().getPreferences().getInt("prop_3d_fps_navigation");
        } catch (Exception e) {
        }

        nativeSetFrameRates(normalFps, autoFps);
    }

	public void setMap(OfflineMap aMap, int zoomIndex)
	{

		// Sets up again only when there is no map yet, the nickname differs ignoring case, or the
		// zoom index changed; otherwise the call does nothing.
		if(this.currentMap == null || !this.currentMap.nickName.equalsIgnoreCase(aMap.nickName) || zoomIndex != this.tileIndex){
			boolean altMap = true;
			this.currentMap = aMap;
			this.tileIndex = zoomIndex;

			String name = aMap.getKey();
			if (name.equalsIgnoreCase("OpenCycleMap")
					|| name.equalsIgnoreCase("OpenStreetMap"))
				altMap = false;

			// Picks the first descriptor whose pixel width per degree of longitude, between
			// reference points 0 and 2, is at or under the threshold; if none matches, mapIndex
			// keeps its previous value.
			int[] zoom = aMap.getScaleRatios();

			for (int i = 0; i < zoom.length; i++) {
				MapDescriptor map = aMap.getDescriptor(i);
				MapPoint p1 = map.getMapData().projection.defaultParameter.referencePoints[0];
				MapPoint p2 = map.getMapData().projection.defaultParameter.referencePoints[2];

				double x1 = p1.latLon.getLongitude();
				double x2 = p2.latLon.getLongitude();

				float width = (float) (x2 - x1);

				if (map.width / width <= 5841.649F) {
					mapIndex = i;
					break;
				}
			}

			// Example: a match at i = 4 with zoomIndex 2 on an alternative map gives 4 - 2 - 1 =
			// 1; any result below 0 is clamped to 0.
			if (zoomIndex > 1)
				mapIndex -= 2;

			if (altMap)
				mapIndex--;

			if (mapIndex < 0)
				mapIndex = 0;


			int selectetdmap = altMap ? 1 : 0;

			// Reference points 0 and 2 of the chosen descriptor give the corner coordinates passed
			// to the native atlas.
			MapDescriptor map = aMap.getDescriptor(mapIndex);
			MapPoint p1c = map.getMapData().projection.defaultParameter.referencePoints[0];
			MapPoint p2c = map.getMapData().projection.defaultParameter.referencePoints[2];

			double wlat = p1c.latLon.getLatitude();
			double wlon = p1c.latLon.getLongitude();

			double elat = p2c.latLon.getLatitude();
			double elon = p2c.latLon.getLongitude();

			boolean useCache = false;
			try {
				useCache = AppBootstrap.getHandler().getPreferences().getBoolean("prop_3d_usecache", false);
			} catch (Exception e) {
				useCache = false;
			}

			String cachePath = "";

			// The cache folder is a "cache" subfolder beside the map file; if the path has no
			// slash or the folder can't be made, caching is switched off and cachePath may stay
			// empty.
			try {
				String s = aMap.getPath();

				cachePath = s.substring(0, s.lastIndexOf("/")) + "/cache";
				FileHandle cachePathHandle = new FileHandle(cachePath, true);
				cachePathHandle.makeDirectory();
			} catch (Exception e) {
				useCache = false;
			}

			// Example: a height factor preference of 100 on an alternative map gives (100 * 1.4) /
			// 100 = 1.4 for the native call.
			float tilescale = altMap ? 1.4f : 1.0f;

			float hf = 100.0f;
			try {
				hf = AppBootstrap.getHandler().getPreferences().getInt("prop_3d_heightfactor");
			} catch (Exception e) {
			}

			// Matching cache files are deleted on every setup of a new map or zoom, before the
			// atlas is built.
			if (deleteTileCache(cachePath)) {
				AppActions.showAlert(StringTable.information, StringTable.cacheDeleted);
			}

			// Zoom indexes above 1 select native mode 3; all others select mode 1.
			int modus = zoomIndex > 1 ? 3 : 1;

			nativeInitAtlas("", map.width, map.height, map.getMapData().tiledWidth, map.getMapData().tiledHeight, (hf * tilescale) / 100.0, wlat, wlon, elat, elon, modus, selectetdmap, useCache, cachePath);
			applyFrameRates();
			// Set again here because release clears it when a surface is recreated.
			running = true;
			return;
		}
	}

	private OfflineMap currentMap = null;

	public int tileIndex;
	
	public int viewMode;
	
	public abstract float[] toCoordinate(int x, int y, int zoom);

	public abstract void setAltitudeTxt(int value);

    public abstract void sendClickedPoi(String poiType, float pX, float pY, int angle);

	public abstract int[] toPixel(float rLat, float rLon, int zoom);

	public abstract boolean hitTest(int mode, float pX, float pY);

	public abstract void requestTexTile(int tx, int ty, int z);

	public abstract void breakTexTile(int tx, int ty, int z);

	public abstract void breakTexTileAll();

	public abstract void setMode(boolean mode3D, boolean trackNavi);


	public void callSendClickedPoi(String poiType, float pX, float pY, int angle) {
		sendClickedPoi(poiType, pX, pY, angle);

    }

	public void callSetAltitudeTxt(int value) {
		setAltitudeTxt(value);
    }

	public double offset_x = 0;

	public double offset_y = 0;

	public double offset_z = 0;

	public int azimuth = 0;

	public int mapIndex = 0;

	int demIndex = 0;

	public int cameraAngle = 0;

	private boolean wait = false;

	private boolean firstGLUpdate = false;

	private final int[] textures = new int[1];

    private final Object tileLock = new Object();

	/**
	 * Scales the offsets down by 5 and flips x and y; for example dx = 10 gives offset_x = -2.0.
	 */
	public void setCameraOffset(float dx, float dy, float dz) {
		offset_x = -dx / 5.0F;
		offset_y = -dy / 5.0F;
		offset_z = dz / 5.0F;
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// Once release has run, frames do nothing until onSurfaceCreated resets closed.
		if (closed)
			return;

		if (running) {


			TileLoader.TileRequest tileToLoad = uploadTile(gl);

			if (tileToLoad != null) {

				// The tile's level is passed relative to mapIndex; with no tile, the -1 values
				// tell the draw step that there is no new texture.
				nativeDrawIteration(offset_x, offset_y, offset_z, azimuth,
						tileToLoad.usage, tileToLoad.x,
						tileToLoad.y, tileToLoad.level - mapIndex);
			} else
				nativeDrawIteration(offset_x, offset_y, offset_z, azimuth, -1,
						-1, -1, -1);

			// show sets wait, so the first frame drawn after it resumes the native renderer on the
			// GL thread.
			if (wait) {
				nativeOnResume();
				wait = false;
			}

			// The cast assumes the host is a Map3DView; the camera angle read after each draw step
			// is passed on as its zoom.
			cameraAngle = nativeGetCameraAngle();

			((Map3DView) host).uiHost.setZoom(cameraAngle);

			firstGLUpdate = true;
		} else
			release();
		return;
	}

	private GL10 glContext;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Resizes only after a successful setup and while rendering is active.
		if (isCreated() && running  && !closed) {
			gl.glViewport(0, 0, width, height);

			nativeResize(width, height);
			resized = true;
		}
		return;
	}

    /**
     * Deletes the files in cachePath whose names start with "ch" and end with ".dat". Returns true
     * if any name matched, even when a delete failed, and false when the folder can't be listed.
     */
    private boolean deleteTileCache(String cachePath) {

        boolean result = false;

        FileList fileList = null;

        try {
            fileList = new FileList(1,
                    new String[] { cachePath }, 0);
        } catch (Exception e) {
            return result;
        }

        for (int i = 0; i < fileList.size(); i++) {
            FileList.Entry entry = fileList.entryAt(i);

            String fName = entry.getKey();

            if (fName.startsWith("ch") && fName.endsWith(".dat")) {
                try {
                    FileJob.delete(entry.url);
                } catch (Exception e) {
                }

                result = true;
            }
        }

        return result;
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// glContext is set only while this method runs, so getPoiIconTexture can create textures
		// only when the native side calls back during setup.
		glContext = gl;

		// A recreated surface first tears down the old native state; clearing currentMap makes the
		// later setMap call set up again even for the same map.
		if (isCreated()) {
			release();
			closed = false;
			currentMap = null;
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}

		MapDescriptor2[] mapLayers = host.getMapLayers();


		// Layer 0 is taken as the base map and layer 1 as the offline map; with no base map, setup
		// stops and created stays false.
		MapDescriptor map = (MapDescriptor) mapLayers[0];
		if (map == null)
			return;

		// names of the callbacks handed to the native renderer
		Method m[] = new Method[12];
		// The array order is the slot order the native side receives in names. If one lookup
		// throws, that entry and every later one stay null, so their names are passed as null.
		try {
			m[0] = GLMap.class.getMethod("t", String.class);
			m[1] = GLMap.class.getMethod("callRequestTile", int.class, int.class, long.class);
			m[2] = GLMap.class.getMethod("B", String.class);
			m[3] = GLMap.class.getMethod("callSetAltitudeTxt", int.class);
			m[4] = GLMap.class.getMethod("callHL", int.class, float.class, float.class);
			m[5] = GLMap.class.getMethod("callToCoordinate", int.class, int.class, int.class);
			m[6] = GLMap.class.getMethod("callRequestTexTile", int.class, int.class, int.class);
			m[7] = GLMap.class.getMethod("callToPixel", float.class, float.class, int.class);
			m[8] = GLMap.class.getMethod("callBreakTexTile", int.class, int.class, int.class);
			m[9] = GLMap.class.getMethod("callBreakTexTileAll");
			m[10] = GLMap.class.getMethod("callSendClickedPoi", String.class, float.class, float.class, int.class);
			m[11]= GLMap.class.getMethod("getPoiIconTexture",int.class,boolean.class);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		String[] names = new String[m.length];

		for (int i = 0; i < m.length; i++) {
			if (m[i] != null)
				names[i] = m[i].getName();
		}

		// Passes the host size and offset together with the callback names; nativeInit3D and
		// nativeInitMap then follow in this order on the GL thread.
		nativeInitGL(host.getWidth(), host.getHeight(), host.getOffset(), names);

		nativeInit3D();

		String s_name = map.getMapData().mapName;
		int w = 1296000;
		int h = 648000;
		int tileWidth = 500;
		int tileHeight = 500;

		// The base map always gets these fixed sizes, tile sizes and corner values; only its name
		// comes from the descriptor.
		nativeInitMap(s_name, w, h, tileWidth, tileHeight, 0.0, 90.0, 0.0,
				-90.0, 360.0);

		OfflineMap oMap = (OfflineMap) mapLayers[1];
		try {
			// created shows whether setMap finished without an exception.
			setMap(oMap, tileIndex);
			setCreated(true);
		} catch (Exception e) {

			setCreated(false);
		}

		glContext = null;
	}

	public void setAzimuth(float newAzimuth) {
		azimuth = (int) newAzimuth;
	}

	public abstract String requestTile(int tx, int ty, long dynURL);

	/**
	 * Public wrappers like this one are looked up by name and parameter types in onSurfaceCreated
	 * and handed to the native renderer, so renaming one or changing its parameters breaks that
	 * lookup.
	 */
	public String callRequestTile(int x, int y, long lat) {
		return requestTile(x, y, lat);
    }

	public void callRequestTexTile(int tx, int ty, int z) {
		requestTexTile(tx, ty, z);
	}

	public void callBreakTexTile(int tx, int ty, int z) {
		breakTexTile(tx, ty, z);
	}

	public void callBreakTexTileAll() {
		breakTexTileAll();
    }

	public boolean callHL(int mode, float pX, float pY) {
		return hitTest(mode, pX, pY);
    }

	public float[] callToCoordinate(int x, int y, int zoom) {
		return toCoordinate(x,y,zoom);
	}

	public int[] callToPixel(float rLat, float rLon, int zoom) {
		return toPixel(rLat, rLon, zoom);
	}

	/**
	 * Registered as slot 0 of the callback names handed to the native side.
	 */
	public void   t(String msg)
    {
        // callback from the native renderer; nothing to do here
    }

	/**
	 * Runs once: the closed check makes repeated calls do nothing until onSurfaceCreated clears
	 * closed. Holding tileLock keeps notifyTileBytes out while the native state is destroyed.
	 */
	public void release() {
		synchronized (this.tileLock) {
			if (!closed) {

				this.running = false;

				this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				requestRender();
				nativeOnDestroy();

				this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

				setCreated(false);

				this.closed = true;
			}
		}
	}



	/**
	 * Only posts work to the UI thread; release itself follows on the GL thread from onDrawFrame
	 * once running is seen as false.
	 */
	public void close() {

		AppController.runOnUi(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				running = false;
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				requestRender();
			}
		});
	}

	/**
	 * Applies the frame rates on the calling thread right away, and wait makes the next drawn
	 * frame call nativeOnResume.
	 */
	public void show()
	{
		((MIDlet) MIDlet.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				setFocusableInTouchMode(true);
				requestRender();
			}
		});

		applyFrameRates();

		this.wait = true;
	}

	/**
	 * Pauses the native renderer and stops continuous frames on the UI thread, where
	 * PackLoader.release is also called.
	 */
	public void hide() {
		((MIDlet) MIDlet.context).runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				setVisibility(View.INVISIBLE);
				nativeOnPause();

				GLMap.this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

				PackLoader.release();
			}
		});
	}

	private int textureBase = 0;

	/**
	 * Returns the new texture id, or -1 when there is no GL context, no POI type for the id or no
	 * icon; it also returns -1 on an exception, which is logged.
	 */
	public int getPoiIconTexture(int poiType, boolean noResize) {
		int poiTex = -1;

		try {
			if (glContext != null) {

				final PoiCatalog.PoiType pt = PoiCatalog.getInstance().findById(poiType);

				if(pt != null) {
					final Image img = IconLoader.getPoiIconByName(pt.getIconFile(), noResize);

					if (img != null) {
						img.createLevels();
						poiTex = TextureUploader.createTexture(glContext);
						uploadBitmaps(img);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("load byte icon faild", e);
		}

		return poiTex;
	}

	/**
	 * Uploads each mipmap level from textureBase on into the currently bound 2D texture, shifted
	 * so that textureBase lands at level 0; with textureBase 0, level i goes to level i.
	 */
	private void uploadBitmaps(Image image) {
		if (image != null) {
			for (int i = this.textureBase; i < image.levelCount; i++) {
				android.graphics.Bitmap bmp = (android.graphics.Bitmap) image.levelBitmaps[i];
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, i - this.textureBase, bmp, 0);
			}
		}
	}

	/**
	 * Uploads the request's image levels, then releases the request; null is ignored.
	 */
	public void recycleTile(TileLoader.TileRequest req) {
		if (req != null) {
			uploadBitmaps(req.image);
			req.release();
		}
	}

	@Override
	public String toString() {
		return "GLMap";
	}

	/**
	 * False until the first frame has been drawn while running.
	 */
	@Override
	public boolean isActive() {
		return this.firstGLUpdate;
	}

	@Override
	public int getLayerZPosition() {
		return 0;
	}

	/**
	 * Returns null when the icon can't be read, and the failure is logged.
	 */
	public byte[] B(String symIconName)
	{
		byte[] iconData = null;
		
		try {
			iconData = IconLoader.readBytes(symIconName, true);
		} catch (Exception e) {
			AppLog.logErrorTrace("load byte icon faild", e);
		}

		return iconData;
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

}
