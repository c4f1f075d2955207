/*
 * Keeps a queue of tile requests keyed by level and pixel position and fills each with an image on
 * a background task. request queues a request once, putting level 3 at the front so run restarts
 * from index 0, and schedules run on the TILE executor. run walks the queue twice, first loading
 * with priority and then without, and pauses while four or more loaded images wait to be
 * collected. Callers take finished requests with pollLoaded and drop images through
 * TileRequest.release. Queue changes happen under the loader's monitor, which wait() gives up
 * during the pause.
 */
package app.map4;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.TaskExecutor;
import app.io.HttpClient;
import app.io.VersionMismatchException;
import app.maps2.MapTileRenderer;
import settings.AppSettings;
import app.ui.ContentProvider;
import app.ui2.TextureUploader;
import app.ui3.AppController;
import app.geo2.Coordinate;
import javax.microedition.lcdui.Image;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapConfig;

/**
 * Loads queued map tiles in the background.
 */
public class TileLoader implements Runnable {

	/**
	 * Equality uses level, x and y only, so a probe built with the three-argument constructor
	 * finds the queued instance.
	 */
	public static class TileRequest {

		public int level;
		public int x;
		public int y;
		public Image image;
		public int usage;
		public TileLoader owner;

		TileRequest(int imgX, int imgY, int level, TileLoader owner) {
			this(imgX, imgY, level);
			this.owner = owner;
		}

		/**
		 * Leaves owner null; cancelTile uses such a probe only for lookup and releases the queued
		 * instance instead.
		 */
		TileRequest(int imgX, int imgY, int level) {
			this.x = imgX;
			this.y = imgY;
			this.level = level;
		}

		public void release() {
			try {
				synchronized (owner) {
					// Counted before the image is cleared, so a still-queued request being
					// released counts toward the threshold of 4.
					int imageCount = owner.countLoaded();
					Image img = image;
					if (img != null) {
						if (img instanceof ContentProvider) {
							((ContentProvider) img).setInteractive(false);
						}
						image = null;
					}
					if (imageCount >= 4) {
						// With four or more loaded images waiting, the loader itself is scheduled
						// as a task under the CLEANUP id.
						TaskExecutor.runOnUnique(owner, ExecutorId.CLEANUP, 0, false);
					}
				}
			} catch (Exception x) {
				AppLog.logErrorTrace("cleanUp ", x);
			}
		}

		@Override
		public boolean equals(Object o1) {
			TileRequest t1 = (TileRequest) o1;
			return x == t1.x && y == t1.y && level == t1.level;
		}

		@Override
		public int hashCode() {
			// Equal requests share x, y and level, so the XOR hash agrees with equals.
			return x ^ y ^ level;
		}

		@Override
		public String toString() {
			return "(" + x + "," + y + "," + level + ") " + image;
		}
	}

	/**
	 * Waiting order.
	 */
	private final ObjectList queue = new ObjectList();
	private MapDescriptor[] levels;
	private int tileSizeLimit;
	/**
	 * Divisor passed to getImageAt; init sets it to 1, 2 or 4.
	 */
	private int scaleDivisor;
	/**
	 * Set by clearAll and checked only in run's second pass, which clears it and returns.
	 */
	private boolean stopRequested;
	/**
	 * Set when a level 3 request is queued; makes run restart at index 0.
	 */
	private boolean urgent = false;
	private final int[] scratch = new int[2];

	/**
	 * Creates a new TileLoader.
	 */
	public TileLoader(OfflineMap map) {
		init(map);
	}

    private void loadTile(TileRequest r, boolean priority) {
			int packNumber = r.level;
			MapDescriptor[] levels = this.levels;
			// An out-of-range level leaves the request without an image; pixel coordinates are
			// divided by that level's tile size to find the tile.
			if (levels != null && packNumber >= 0 && packNumber < levels.length) {
				MapDescriptor i = levels[packNumber];
				MapDescriptor.MapData lev = i.getMapData();
				MapTileRenderer mapInfo = MapTileRenderer.create(i, r.x / lev.tiledWidth, r.y / lev.tiledHeight);
				try {
					mapInfo.load(null, priority);
				} catch (Exception x) {
					// load throws the version mismatch sneakily (undeclared); other failures go on
					if (!(x instanceof VersionMismatchException)) {
						// Other failures release the tile before rethrowing, since the finally
						// below is not reached.
						mapInfo.release();
						throw x;
					}
					// A version mismatch switches the application to read-only and loading
					// continues.
					AppContext.getApplication().configure(
							new MapConfig()
									.setReadOnly(true))
							;
				}
				try {
					if (mapInfo.isReady()) {
	                    try {
	                        Image lImage = mapInfo.getImageAt(scaleDivisor);
	                        if (lImage != null) {
								TextureUploader.upload(lImage);
	                            r.image = lImage;
	                        }
	                    } catch (Exception x) {
	                        // Image errors are logged and leave r.image null, so run's second pass
	                        // may try again.
	                        AppLog.logErrorTrace("load Image Error TextureMap: " + mapInfo, x);
	                    }
					}
				} catch (Exception x) {
					AppLog.logErrorTrace("load Image Err", x);
					throw x;
				} finally {
					mapInfo.release();
				}
			}
	}

	/**
	 * Cancels the execution.
	 */
	public synchronized void cancel() {
		clearAll(false);
	}

	public synchronized void clearAll(boolean force) {
		// The running task sees this only in its second pass.
		stopRequested = true;
		int size = queue.size();
		for (int i = 0; i < size; i++) {
			TileRequest r = (TileRequest) queue.elementAt(i);
			if (r != null) {
				r.release();
			}
		}
		queue.clearFast();
		if (force) {
			// force also sets the global HttpClient.interrupted flag.
			HttpClient.interrupted = true;
		}
	}

	/**
	 * Removes an image from the waiting order. Do not try to load anymore if it hasn't been loaded.
	 */
	public synchronized void cancelTile(int imgX, int imgY, int level) {
		TileRequest r = new TileRequest(imgX, imgY, level);
		if (queue.contains(r)) {
			// The probe has no owner, so the queued instance returned here is the one released.
			r = (TileRequest) queue.removeReturning(r);
			if (r != null) {
				r.release();
			}
		}
	}

	/**
	 * Returns the number of loaded tiles.
	 */
	public int countLoaded() {
		// Reads the backing array without locking; the shown callers hold the loader's monitor.
		Object[] objects = queue.backingArray();
		int size = queue.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			TileRequest o = (TileRequest) objects[i];
			if (o != null
					&& o.image != null
			) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Initializes the loader
	 */
	public void init(OfflineMap map) {
		levels = new MapDescriptor[map.descriptorSize()];

		if (levels.length > 0) {

			for (int i = 0; i < levels.length; i++) {
				levels[i] = map.getDescriptor(i);
			}

			{
				MapDescriptor g = levels[0];
				g.getUnversionedPath(true);
			}

			tileSizeLimit = levels[0].isPackedFormat() ? 2 : 16;
		}

		int optimalCache = AppSettings.instance.getCacheBytes();
		// kHz to MHz; a reported 0 falls back to the default speed.
		float speed = AppSettings.instance.getCpuMaxKhz() / 1000f;
		if (speed == 0) {
			speed = AppSettings.instance.getDefaultSpeed();
		}
		int map1 = AppController.getInstance().currentScreen.getScreenWidth();
		int map2 = AppController.getInstance().currentScreen.getScreenHeight();
		int tileSize = Math.max(map1, map2);

		// fix image size
		if (optimalCache < 240000) {
			scaleDivisor = 4;
		} else if (speed >= 799 && tileSize > 512) {
			scaleDivisor = 1;
		} else if (speed >= 299 && tileSize > 256) {
			scaleDivisor = 2;
		} else {
			scaleDivisor = 4;
		}
		// Maps with tiles of 256 px or less halve the divisor, so 4 becomes 2 and 2 becomes 1.
		if (levels.length > 0 && map.getDescriptor(0).getMapData().tiledWidth <= 256) {
			if (scaleDivisor > 1) {
				scaleDivisor = scaleDivisor >> 1;
			}
		}
	}

	public synchronized TileRequest pollLoaded() {
		int size = queue.size();
		if (size > 0) {
			TileRequest r = null;
			// Scans from the newest end; if no request has an image the loop stops on index 0 and
			// that request is returned still queued with a null image, so callers must check
			// image.
			final int s = size - 1;
			for (int i = s; i >= 0; i--) {
				r = (TileRequest) queue.elementAt(i);
				if (r.image != null) {
					break;
				}
			}
			if (r.image != null) {
				queue.removeObject(r);
			}
			return r;
		}
		return null;
	}

	public void request(int x, int y, int level) {
		TileRequest r = new TileRequest(x, y, level, this);
		synchronized (this) {
			if (!queue.contains(r)) {
				if (level == 3) {
					queue.insert(r, 0);
					urgent = true;
				} else {
					queue.append(r);
				}
			}
		}
		// Scheduled even when the request was a duplicate and not queued.
		TaskExecutor.runWith(this, ExecutorId.TILE, 0, false, 1000);
	}

	/**
	 * Returns a coordinate for a given level.
	 */
	public Coordinate getLevelPoint(int imgX, int imgY, int level) {
		// Returns null for levels past the end of the array.
		if (level < levels.length) {
			MapDescriptor lev = levels[level];
			return lev.gridToLocation(imgX, imgY);
		}
		return null;
	}

	/**
	 * Returns the grid position of a location on a level.
	 */
	public int[] project(float lat, float lon, int level) {
		if (level < levels.length) {
			MapDescriptor lev = levels[level];
			Coordinate latLonPoint = new Coordinate(lat, lon, 0f);
			return lev.locationToGrid(latLonPoint);
		}
		return null;
	}

	/**
	 * Loads the queued tiles: first with priority, then the rest.
	 */
	@Override
	public void run() {
		TileRequest rq = null;
		try {
			// This first size is read without the lock; each iteration rereads it under the
			// monitor.
			int size = queue.size();

			int q = 0;
			while (q < size) {
				synchronized (this) {
					int loaded = countLoaded();
					size = queue.size();
					// With four or more unpolled images, wait(100) gives up the monitor and the
					// same index is retried.
					if (size <= q || loaded >= 4) {
						if (loaded >= 4) {
							wait(100L);
							continue;
						}
						break;
					}
					rq = (TileRequest) queue.elementAt(q);
					// After an urgent insert the current request is still loaded, then the scan
					// restarts at 0 where the new one sits.
					if (urgent) {
						urgent = false;
						q = 0;
					} else {
						++q;
					}
				}
				if (rq.image == null) {
					loadTile(rq, true);
				}
				synchronized (this) {
					// A request no longer queued after loading, for example one cancelled
					// meanwhile, has its image released.
					if (!queue.contains(rq)) {
						rq.release();
					}
				}
			}
			// Second pass: only requests still without an image are loaded, now without priority.
			q = 0;
			while (q < size) {
				if (stopRequested) {
					stopRequested = false;
					return;
				}
				synchronized (this) {
					int loaded = countLoaded();
					size = queue.size();
					if (size <= q || loaded >= 4) {
						if (loaded >= 4) {
							wait(100L);
							continue;
						}
						// Reaching the end of the queue ends the run.
						return;
					}
					rq = (TileRequest) queue.elementAt(q);
					if (urgent) {
						urgent = false;
						q = 0;
					} else {
						++q;
					}
				}
				if (rq.image == null) {
					loadTile(rq, false);
				}
				synchronized (this) {
					if (!queue.contains(rq)) {
						rq.release();
					}
				}
			}
		} catch (InterruptedException x) {
			// Interruption during wait clears the whole queue.
			cancel();
		} catch (Exception x) {
			// Any other failure removes and releases the request being loaded and ends this run.
			synchronized (this) {
				if (rq != null) {
					rq = (TileRequest) queue.removeReturning(rq);
					if (rq != null) {
						rq.release();
					}
					rq = null;
				}
			}
			AppLog.logErrorTrace("Laden fehlgeschlagen:", x);
		}
	}
}
