/*
 * Keeps a square grid of map tile images around the view and hands them out as positioned
 * LabelCell records. fetchTiles walks the visible tiles and takes images from TileCache. Tiles
 * that are missing or mutable are parked as pending cells in the cache and enqueued in
 * TileLoadQueue. The queue runs on the LOAD executor and calls loadTile for each request. loadTile
 * renders through a MapTileRenderer and stores the result with TileCache.put, which fills the
 * matching pending cells and calls the listener. applyModel must run first, as the constructor
 * does, because it sets tile size and source and calls resize to allocate the cache and the queue.
 */
package app.map4;

import app.atlas.MapDescriptor;
import app.io.cipher.CipherInputStream.CipherConfig;
import app.core.AppLog;
import app.core.ExecutorId;
import app.core.ImageFactory;
import app.core.TaskExecutor;
import app.geo.HeadingTracker;
import app.io.HttpClient;
import io.LoadContext;
import app.io.MapResourceCache;
import app.io.VersionMismatchException;

import javax.microedition.lcdui.Image;

import lombok.SneakyThrows;
import app.maps2.LabelCell;
import app.maps2.MapTileRenderer;
import app.maps2.Refreshable;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapConfig;

public class TileMap {

	/**
	 * Set by applyModel while a pass is running, and by dispose; both queue passes stop before
	 * their next tile when this is true, and clear it when they finish.
	 */
	private boolean loadingActive;

	/**
	 * Fixed set of (col, row) requests, loaded in a background pass; waiters block on this
	 * object's monitor until finishWait wakes them.
	 */
	public class TileLoadQueue implements Runnable {
		/**
		 * Live request slots; a column of -1 marks a free slot.
		 */
		private final int[][] requests;
		/**
		 * Snapshot of requests taken at the start of run, so enqueueing during a pass does not
		 * change the pass; slots loaded by the first pass are set back to -1 here.
		 */
		private final int[][] pending;
		/**
		 * Copy of pending used by the second, non-blocking pass.
		 */
		private final int[][] loaded;
		/**
		 * Number of threads inside waitForSlot or waitBriefly; finishWait uses it to decide
		 * between notifying and clearing dirty itself.
		 */
		private int activeCount;
		public boolean running;
		private int currentCol;
		private int currentRow;
		private int idleCount;
		private int timeouts;
		/**
		 * True from start until a waiter wakes or finishWait runs with no waiters; isReady reports
		 * its negation.
		 */
		private boolean dirty;
		private Runnable listenerTask;
		private boolean notifyOnDone;

		TileLoadQueue(final int capacity) {
			loadingActive = false;

			requests = new int[capacity][2];
			pending = new int[requests.length][2];
			loaded = new int[requests.length][2];

			reset();
		}

		/**
		 * Returns 1 when the tile is newly stored and 0 when it is already queued; fetchTiles sums
		 * these to decide whether to start a pass.
		 */
		private synchronized int enqueueSlow(final int col, final int row) {
			if (timeouts > 60)
				throw new IllegalArgumentException("load timeout"); //$NON-NLS-1$

			// The loop keeps scanning after a free slot, so the last free slot is used unless a
			// duplicate is found first.
			int index = -1;
			for (int i = 0; i < requests.length; ++i) {
				final int[] request = requests[i];
				if (request[0] != col || request[1] != row) {
					if (request[0] == -1) {
						index = i;
					}
					continue;
				}
				timeouts = 0;
				return 0;
			}

			if (index != -1) {
				requests[index][0] = col;
				requests[index][1] = row;
			} else {
				// no free slot: wait a moment and try again
				try {
					// With every slot taken it waits up to one second on this monitor and then
					// retries recursively; each retry raises timeouts, and more than 60 in a row
					// throw IllegalArgumentException.
					wait(1000L);
				} catch (final Exception unused) {
				}
				if (idleCount < 10) {
					++timeouts;
					enqueueSlow(col, row);
				} else {
					++idleCount;
				}
			}

			timeouts = 0;
			return 1;
		}

		/**
		 * Blocks the caller for up to ten seconds while a started pass has not finished, so
		 * getTileImage can read the cache afterwards instead of rendering the same tile twice.
		 */
		private synchronized void waitForSlot() {
			if (!dirty)
				return;
			System.currentTimeMillis();
			try {
				++activeCount;

				wait(10000L);
				dirty = false;
			} catch (final InterruptedException unused) {
			} finally {
				--activeCount;
			}
		}

		/**
		 * Frees every request slot but leaves the pending and loaded snapshots of a running pass
		 * untouched.
		 */
		public synchronized void reset() {
			for (int i = 0; i < requests.length; ++i) {
				requests[i][0] = -1;
				requests[i][1] = -1;
			}

			idleCount = 0;
			timeouts = 0;
		}

		public boolean isQueued(final int col, final int row) {
			for (int i = 0, length = requests.length; i < length; ++i) {
				final int[] pair = requests[i];
				if (pair[0] == col && pair[1] == row)
					return true;
			}

			return false;
		}

		public synchronized boolean isReady() {
			return !dirty;
		}

		@Override
		public void run() {
			running = true;

			// The copy runs under the monitor so enqueueSlow, which also holds it, cannot change a
			// row halfway through the copy.
			synchronized (this) {
				for (int i = 0; i < pending.length; ++i) {
					System.arraycopy(requests[i], 0, pending[i], 0, pending[i].length);
				}
			}

			for (int i = 0; i < pending.length; ++i) {
				try {
					final int[] request = pending[i];
					if (request[0] == -1)
						continue;
					currentCol = request[0];
					currentRow = request[1];
					// The check comes after currentCol and currentRow are set, so a stopped pass
					// leaves them on the unfinished tile, which start later tests with isQueued.
					if (loadingActive)
						break;
					// A blocking load that is not ready returns null, so its slot stays in pending
					// and the second pass tries it again without blocking.
					if (loadTile(currentCol, currentRow, true, loadListener) != null) {
						pending[i][0] = -1;
						currentCol = -1;
					}
				} catch (final Exception e) {
					AppLog.logErrorTrace(StringTable.err0071LoadImage, e);
				}
			}

			// notifyOnDone comes from the map model's isListable in resize; without it the pass
			// ends here and the remaining slots are not retried.
			if (notifyOnDone) {
				if (listenerTask == null) {
					// Created once per queue and reused; it reads the same pending and loaded
					// arrays on every run.
					listenerTask = new Runnable() {

						@Override
						public void run() {
							// This locks the queue, so the copy does not interleave with the
							// snapshot taken by a new pass.
							synchronized (TileLoadQueue.this) {
								for (int i = 0; i < pending.length; ++i) {
									System.arraycopy(pending[i], 0, loaded[i], 0, loaded[i].length);
								}
							}

							for (int i = 0; i < pending.length; ++i) {
								try {
									// Tests the loaded copy, in which slots cleared in the first
									// pass are already -1, so they are skipped.
									if (loaded[i][0] == -1)
										continue;
									currentCol = loaded[i][0];
									currentRow = loaded[i][1];
									if (loadingActive)
										break;
									loadTile(currentCol, currentRow, false, secondaryListener);
								} catch (final Exception e) {
									// an interrupt ends this pass
									if (e instanceof InterruptedException)
										break;
									AppLog.logErrorTrace(StringTable.err0071LoadImage, e);
								}
							}

							// In the two-pass case the second pass clears the flags, so running
							// stays true until the retries have finished.
							loadingActive = false;
							running = false;
							finishWait();
						}
					};
				}

				// The retries run on the NOTIFY executor, so the finishWait below can wake waiters
				// before the second pass ends.
				TaskExecutor.runWith(listenerTask, ExecutorId.NOTIFY, 0, false, 2);
			} else {
				loadingActive = false;
				running = false;
			}

			finishWait();
		}

		/**
		 * Marks the queue busy and schedules run on the LOAD executor; when the tile last worked
		 * on is no longer queued, it first calls setLoadingEnabled(true).
		 */
		public synchronized void start() {
			if (!isQueued(currentCol, currentRow)) {
				setLoadingEnabled(true);
			}

			dirty = true;
			idleCount = 0;
			timeouts = 0;

			TaskExecutor.runWith(this, ExecutorId.LOAD, 0, false, 2);
		}

		public int capacity() {
			return requests.length;
		}

		/**
		 * With waiters present only notifyAll is called and each waiter clears dirty itself on
		 * waking; with none, dirty is cleared here.
		 */
		public void finishWait() {
			synchronized (this) {
				if (activeCount > 0) {
					notifyAll();
				}
				if (activeCount == 0) {
					dirty = false;
				}
			}
		}

		/**
		 * Like waitForSlot but without the dirty check and with a two-second bound; flushLoads
		 * uses it.
		 */
		public synchronized void waitBriefly() {
			try {
				++activeCount;
				wait(2000L);
				dirty = false;
			} catch (final InterruptedException unused) {
			} finally {
				--activeCount;
			}
		}

		public void setNotifyOnDone(final boolean notify) {
			notifyOnDone = notify;
		}
	}

	/**
	 * Fixed-capacity store of tile images keyed by (col, row), with a ring of cells waiting for
	 * images.
	 */
	public class TileCache {
		/**
		 * Per slot: column, row and an insertion sequence number; -1 in the column marks a free
		 * slot.
		 */
		private final int[][] slots;
		private final Image[] images;
		private final int rangeX;
		private final int rangeY;
		public Refreshable listener;
		private LabelCell[] pendingTiles;
		private int pendingIndex;
		boolean notified;
		private int sequence;

		public TileCache(final int capacity, final int cols, final int rows) {
			slots = new int[capacity][3];
			images = new Image[capacity];
			rangeX = cols;
			rangeY = rows;

			for (int i = 0; i < slots.length; ++i) {
				slots[i][0] = -1;
				slots[i][1] = -1;
				slots[i][2] = -1;
			}
		}

		/**
		 * An existing entry for the same tile is kept and the new image is dropped.
		 */
		public synchronized void put(final int col, final int row, final Image image) {
			int index = -1;
			for (int i = 0; i < slots.length; ++i) {
				final int[] slot = slots[i];
				if (slot[0] == col && slot[1] == row)
					return;
				if (slot[0] == -1) {
					index = i;
				}
			}

			// cache full: drop everything and start over
			if (index == -1) {
				for (int i = 0; i < slots.length; ++i) {
					slots[i][0] = -1;
					slots[i][1] = -1;
					slots[i][2] = -1;
					if (images[i] != null && images[i] != fallbackImage) {
						images[i].makeInteractive();
					}
					images[i] = null;
				}

				// After the wipe every slot is free, so this recursive call stores the tile on its
				// first scan.
				put(col, row, image);
				return;
			}

			slots[index][0] = col;
			slots[index][1] = row;
			// The sequence number only increases; it is written here and not read elsewhere in
			// this class.
			slots[index][2] = sequence++;
			images[index] = image;

			if (pendingTiles == null)
				return;

			// Each pending cell for this tile gets the image and leaves the ring; the notified
			// flag lets a single put call listener.update at most once.
			for (int i = 0; i < pendingTiles.length; ++i) {
				final LabelCell tile = pendingTiles[i];
				if (tile != null && tile.column == col && tile.row == row) {
					tile.image = image;
					pendingTiles[i] = null;
					if (!notified && listener != null) {
						listener.update();
					}
					notified = true;
				}
			}

			// Reset at the end, so a later put can notify again; flushLoads sets it beforehand to
			// keep the next put from calling update.
			notified = false;
		}

		/**
		 * Ring buffer: once more cells are queued than there are slots, the oldest entry is
		 * overwritten. Nothing is stored while pending tracking is off.
		 */
		public synchronized void queue(final LabelCell cell) {
			if (pendingTiles != null) {
				pendingTiles[pendingIndex % pendingTiles.length] = cell;
				++pendingIndex;
			}
		}

		public synchronized void clear() {
			notified = false;
			for (int i = 0; i < slots.length; ++i) {
				slots[i][0] = -1;
				slots[i][1] = -1;
				slots[i][2] = -1;
				if (images[i] != null && images[i] != fallbackImage) {
					images[i].makeInteractive();
				}
				images[i] = null;
			}
			// The shared fallback is released once, after the loop.
			if (fallbackImage != null) {
				fallbackImage.makeInteractive();
			}
			fallbackImage = null;
		}

		public synchronized boolean contains(final int col, final int row) {
			for (int i = 0; i < slots.length; ++i) {
				final int[] slot = slots[i];
				if (slot[0] == col && slot[1] == row)
					return true;
			}

			return false;
		}

		public synchronized Image get(final int col, final int row) {
			for (int i = 0; i < slots.length; ++i) {
				final int[] slot = slots[i];
				if (slot[0] == col && slot[1] == row)
					return images[i];
			}

			return null;
		}

		/**
		 * Frees tiles that lie rangeX or more columns, or rangeY or more rows, away. With rangeX 3
		 * and col 5, columns 3 to 7 stay. The sequence entry is left as it was.
		 */
		public synchronized boolean evictDistant(final int col, final int row) {
			boolean evicted = false;
			for (int i = 0; i < slots.length; ++i) {
				final int[] slot = slots[i];
				if (slot[0] == -1)
					continue;
				if (slot[0] < col + rangeX && slot[0] > col - rangeX && slot[1] < row + rangeY
						&& slot[1] > row - rangeY)
					continue;
				slot[0] = -1;
				slot[1] = -1;
				if (images[i] != null && images[i] != fallbackImage) {
					images[i].makeInteractive();
				}
				images[i] = null;
				evicted = true;
			}

			return evicted;
		}

		/**
		 * A fresh array is made each time, so cells queued before the call are dropped.
		 */
		public synchronized void setPendingEnabled(final boolean enabled) {
			pendingTiles = enabled ? new LabelCell[images.length] : null;
		}
	}

	public static String[] names = new String[8];

	public TileCache tileCache;

	private TileLoadQueue loader;

	private int halfRows;

	private int pendingCols;

	private int pendingRows;

	public int viewWidth;
	public int viewHeight;

	private boolean fastMode;

	/**
	 * Tile indices found by computeVisibleIndices, with -1 for unused entries; both arrays have
	 * columnCount + 1 entries.
	 */
	public int[] rowIndices;
	public int[] colIndices;

	/**
	 * After resize this holds columnCount squared, the number of LabelCell slots that fetchTiles
	 * fills.
	 */
	protected int cacheCapacity;

	private String baseUrl;
	private String filePrefix;
	protected boolean suspended;

	public int tileWidth;
	public int tileHeight;

	public int mapWidth;
	public int mapHeight;

	private MapDescriptor mapModel;

	private int timeoutCount = 0;

	private CipherConfig loadListener = null;

	public int viewX;
	public int viewY;
	private int prefetchMargin;
	private int sourceType;
	private Image blankImage;
	private int retryLimit;
	private Image fallbackImage;
	private CipherConfig secondaryListener = null;
	private static TileMap sharedInstance;
	/**
	 * Static, so renderer creation in loadTile is serialized across all TileMap instances.
	 */
	static Object lock = new Object();
	int counter = 0;
	private final LoadContext loadContext = new LoadContext();

	public void clearCaches() {
		if (tileCache != null) {
			tileCache.clear();
		}
		if (loader != null) {
			loader.reset();
		}
	}

	/**
	 * When suspended only the cache is read and null is returned for a missing tile; otherwise the
	 * tile is loaded on the calling thread after any started pass that holds it has finished.
	 */
	private Image getTileImage(final int col, final int row) {
		if (suspended) {
			if (tileCache.contains(col, row)) {
				return tileCache.get(col, row);
			}
			return null;
		}
		if (!loader.isReady() && loader.isQueued(col, row)) {
			loader.waitForSlot();
		}

		if (tileCache.contains(col, row))
			return tileCache.get(col, row);
		return loadTile(col, row, false, loadListener);
	}

	/**
	 * Tile indices are offset by one tile, as in fetchTiles: with tileWidth 256 and vx 100, vx
	 * becomes 356, the scan starts at pixel 256, and so at column 1. It also stores the view
	 * origin.
	 */
	private boolean hasUnloadedTiles(int vx, int vy) {
		int col;
		this.viewX = vx;
		this.viewY = vy;
		vx += tileWidth;
		vy += tileHeight;

		final int sx1 = vx / tileWidth * tileWidth;
		final int sy1 = vy / tileHeight * tileHeight;
		final int maxX = vx + viewWidth;
		final int maxY = vy + viewHeight;

		for (col = sx1; col < maxX; col += tileWidth) {
			final int columnIndex = col / tileWidth;
			for (int row = sy1; row < maxY; row += tileHeight) {
				final int rowIndex = row / tileHeight;
				if (!tileCache.contains(columnIndex, rowIndex)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Enabling applies only when a model is set and its owner map is cached; disabling always
	 * writes the flag.
	 */
	private void setLoadingEnabled(boolean load) {
		if (load && (mapModel == null || !mapModel.getOwnerMap().isCached())) {
			return;
		}

		HttpClient.interrupted = load;
	}

	/**
	 * Samples the span in steps of a quarter tile and records each distinct tile index. With
	 * tileWidth 256, left 300, right 540 and margin 0, x runs 300, 364, 428, 492, all column 1,
	 * and column 540 / 256 = 2 is then added, giving [1, 2, -1, ...].
	 */
	private void computeVisibleIndices(int left, int top, int margin) {
		int right = left + this.viewWidth;
		int bottom = top + this.viewHeight;
		int tileWidthStep = this.tileWidth / 4;
		int tileHeightStep = this.tileHeight / 4;
		int rowIndex = 0;

		// square views are shifted along the axis that depends on orientation and heading
		if (this.viewWidth == this.viewHeight) {
			final int offset = HeadingTracker.getOffset();
			final boolean upright = offset == 0 || offset == 3;
			final boolean portrait = MapView3.viewWidth < MapView3.viewHeight;
			if (portrait == upright) {
				left += MapView3.halfDiff;
				right -= MapView3.halfDiff;
			} else {
				top += MapView3.halfDiff;
				bottom -= MapView3.halfDiff;
			}
		}

		int startCol = left - margin;
		int endCol = right + margin;
		int startRow = top - margin;
		int endRow = bottom + margin;

		int i;
		for (i = 0; i < colIndices.length; ++i) {
			colIndices[i] = -1;
			rowIndices[i] = -1;
		}

		int colIndex = 0;
		i = -1;
		// Indices are only compared with the one before, so the arrays must have room for every
		// tile the span touches plus the final one.
		for (int x = startCol; x < endCol; x += tileWidthStep) {
			int column = x / this.tileWidth;
			if (column != i) {
				colIndices[colIndex] = column;
				++colIndex;
			}

			i = column;
		}

		int lastCol = endCol / this.tileWidth;
		if (lastCol != i) {
			colIndices[colIndex] = lastCol;
		}

		i = -1;

		for (int y = startRow; y < endRow; y += tileHeightStep) {
			int row = y / this.tileHeight;
			if (row != i) {
				rowIndices[rowIndex] = row;
				++rowIndex;
			}

			i = row;
		}

		int lastRow = endRow / this.tileHeight;
		if (lastRow != i) {
			rowIndices[rowIndex] = lastRow;
		}
	}

	/**
	 * Cells are filled column by column until cacheCapacity cells are used; the tiles array is
	 * reused when its length equals cacheCapacity.
	 */
	public LabelCell[] fetchTiles(int startX, int startY, LabelCell[] tiles, boolean remSplit) {
		this.viewX = startX;
		this.viewY = startY;

		int x;
		int y;
		// The halfDiff offset is subtracted from positions along the view's shorter axis.
		if (MapView3.viewWidth < MapView3.viewHeight) {
			x = MapView3.halfDiff;
			y = 0;
		} else {
			y = MapView3.halfDiff;
			x = 0;
		}

		// With tileWidth 256 and startX 100: startX becomes 356, col is 256, column index 1, and
		// currentX is -100, so the first column is drawn 100 pixels left of the origin, minus the
		// halfDiff offset.
		startX += tileWidth;
		startY += tileHeight;

		final int col = startX / tileWidth * tileWidth;
		final int row = startY / tileHeight * tileHeight;
		final int endCol = viewWidth + startX;
		final int endRow = viewHeight + startY;

		int currentX = col - startX;
		final int startY1 = row - startY;

		if (tiles == null || tiles.length != cacheCapacity) {
			tiles = new LabelCell[cacheCapacity];
		}

		// Requests left from an earlier call are dropped before this view's tiles are enqueued.
		loader.reset();
		int counter = 0;
		int tileCount = 0;

		int startCol = col;
		while (startCol < endCol) {
			final int columnIndex = startCol / tileWidth;
			int currentY = startY1;

			for (int offsetRow = row; offsetRow < endRow && counter < cacheCapacity; offsetRow += tileHeight) {
				final int rowIndex = offsetRow / tileHeight;
				LabelCell tile = tiles[counter];
				if (tile == null) {
					tile = new LabelCell();
					tiles[counter] = tile;
				}

				tile.column = columnIndex;
				tile.row = rowIndex;
				tile.xPosition = currentX - x;
				tile.yPosition = currentY - y;
				tile.width = tileWidth;
				tile.height = tileHeight;

				final Image image = getTileImage(columnIndex, rowIndex);
				tile.image = image;

				// A mutable image is treated like a missing one, so the tile is still loaded and
				// the cell updated when put stores it.
				if (image == null || image.isMutable()) {
					this.tileCache.queue(tile);
					tileCount += this.loader.enqueueSlow(tile.column, tile.row);
				}

				++counter;
				currentY += this.tileHeight;
			}

			startCol += tileWidth;
			currentX += this.tileWidth;
		}

		// Cells beyond those filled are set to null so callers can stop at the first null.
		for (int i = 0; i < cacheCapacity; ++i) {
			if (i >= counter) {
				tiles[i] = null;
			}
		}

		// When nothing new was enqueued, finishWait releases any thread still waiting in
		// waitForSlot.
		if (tileCount != 0) {
			this.loader.start();
		} else {
			this.loader.finishWait();
		}

		return tiles;
	}

	/**
	 * After resize cacheCapacity is nonzero, so the scan over the index arrays runs only while it
	 * is still zero.
	 */
	public boolean needsLoad() {
		if (cacheCapacity != 0)
			return hasUnloadedTiles(viewX, viewY);

		for (int col = 0; col < colIndices.length; ++col) {
			int columnIndex = colIndices[col];
			if (columnIndex == -1) {
				continue;
			}
			for (int row = 0; row < rowIndices.length; ++row) {
				int rowIndex = rowIndices[row];
				if (rowIndex == -1) {
					continue;
				}
				if (!this.tileCache.contains(columnIndex, rowIndex)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests only the tile at the view origin and, when the view reaches past that tile's right or
	 * bottom edge, the tiles beside and below it, as long as the index is below pendingCols or
	 * pendingRows.
	 */
	public boolean isTileBlocked(int viewX, int viewY, boolean blank) {
		if (suspended)
			return false;

		if (this.cacheCapacity != 0)
			return hasUnloadedTiles(viewX, viewY);

		int xOffset = viewX + tileWidth;
		int yOffset = viewY + tileHeight;

		if (blank) {
			computeVisibleIndices(xOffset, yOffset, 0);
			return needsLoad();
		}

		int col = xOffset / tileWidth;
		int row = yOffset / tileHeight;
		if (xOffset < 0 || yOffset < 0 || xOffset >= mapWidth || yOffset >= mapHeight)
			return false;

		// With tileWidth 256, an xOffset of 300 and viewWidth 240, x is 44 + 240 = 284, which is
		// past 256, so column col + 1 is checked too.
		int x = xOffset % tileWidth + viewWidth;
		int y = yOffset % tileHeight + viewHeight;
		boolean spillX = x > tileWidth && col < this.pendingCols;
		boolean spillY = y > tileHeight && row < this.pendingRows;
		if (!this.tileCache.contains(col, row))
			return true;

		if (spillX && !this.tileCache.contains(col + 1, row))
			return true;

		if (spillY && !this.tileCache.contains(col, row + 1))
			return true;

		if (spillX && spillY && !this.tileCache.contains(col + 1, row + 1))
			return true;

		return false;
	}

	/**
	 * The whole setup runs under the loader's monitor, or a fresh object on the first call before
	 * a loader exists, so it does not interleave with loadTile's stores.
	 */
	void applyModel(final boolean fastMode, final boolean suspended, MapDescriptor model) {
		if (suspended) {
			blankImage = null;
			fallbackImage = null;
		}
		this.suspended = suspended;
		this.fastMode = fastMode;
		MapDescriptor.MapData modelData = model.getMapData();
		String prefix = modelData.mapPrefix;
		String name = model.getUnversionedPath(true);
		int tiledRows = modelData.tiledDelimiter;
		int newTileWidth = modelData.tiledWidth;
		int newTileHeight = modelData.tiledHeight;
		// The locals are swapped on assignment below: this.pendingCols gets tiledColumns + 2 and
		// this.pendingRows gets tiledRows + 2.
		int pendingRows = modelData.tiledColumns + 2;
		int pendingCols = modelData.tiledRows + 2;
		final boolean tileHeightChange = this.tileHeight != newTileHeight || this.tileWidth != newTileWidth;
		this.tileHeight = newTileHeight;
		this.tileWidth = newTileWidth;

		Object dl = loader != null ? loader : new Object();

		synchronized (dl) {
			clearCaches();

			// The source type comes from the path: a path with a version suffix or a plain one
			// gives 16 with the stripped or full path, ".bk" gives 1 with the path cut before it,
			// and ".pk" gives 2.
			String version = MapResourceCache.removeVersionSuffix(name);
			if (version != null) {
				sourceType = 16;
				baseUrl = version;
			} else {
				int idx = name.indexOf(".bk");
				if (idx != -1) {
					sourceType = 1;
					baseUrl = name.substring(0, idx);
				} else if (name.indexOf(".pk") != -1) {
					sourceType = 2;
					baseUrl = name;
				} else {
					sourceType = 16;
					baseUrl = name;
				}
			}

			baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/"; //$NON-NLS-1$ //$NON-NLS-2$
			// The underscore test looks at name, not at prefix.
			filePrefix = name.endsWith("_") ? prefix : prefix + "_"; //$NON-NLS-1$ //$NON-NLS-2$
			this.timeoutCount = model.getMapData().mapVersion;
			this.blankImage = null;
			fallbackImage = null;

			retryLimit = tiledRows * 5;
			halfRows = tiledRows;

			AppContext.noop();

			this.pendingCols = pendingRows;

			this.pendingRows = pendingCols;
			// If a pass is still running on the old model, loadingActive stops it at its next
			// tile; loadTile also drops results rendered for a model that has since been replaced.
			if (loader != null && loader.running) {
				loadingActive = true;
				setLoadingEnabled(true);
			} else {
				loadingActive = false;
				setLoadingEnabled(false);
			}

			this.mapModel = model;
			// Must follow the mapModel assignment, because resize reads the model's size and
			// isListable.
			resize(viewWidth, viewHeight, tileHeightChange);

			// Both listeners are created from the first model only and kept across later model
			// changes.
			if (loadListener == null) {
				loadListener = mapModel.createLayerInfo();
			}
			if (secondaryListener == null) {
				secondaryListener = mapModel.createLayerInfo();
			}
		}
	}

	/**
	 * Delegates all setup to applyModel, which needs the view size stored before it calls resize.
	 */
	public TileMap(int viewWidth, int viewHeight, final boolean fastMode, final boolean suspended, final MapDescriptor map) {
		this();
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.fastMode = fastMode;

		applyModel(fastMode, suspended, map);
	}

	private TileMap() {}

	/**
	 * Releases cached images and stops loading when the object is collected, through dispose.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	protected Image createPlaceholder(int tileWidth, int tileHeight) {
		return ImageFactory.createMapImage(tileWidth, tileHeight);
	}

	protected MapTileRenderer createLoader(MapDescriptor model, int col, int row) {
		return MapTileRenderer.create(model, col, row);
	}

	/**
	 * Loads tile (col, row) through a renderer. Index 0 and below are never loaded and come only
	 * from the cache. A blocking load that is not ready returns null so the queue retries it.
	 * Under the loader lock, the cache is checked again because another thread may have stored the tile
	 * meanwhile.
	 */
	@SneakyThrows
	private Image loadTile(int col, int row, boolean blocking, CipherConfig listener) {
		Image currentImage;
		MapTileRenderer tileRenderer;
		MapDescriptor model;
		synchronized (lock) {
			boolean cached = this.tileCache.contains(col, row);
			currentImage = null;
			model = mapModel;
			if (!cached && col > 0 && row > 0) {
				tileRenderer = createLoader(model, col, row);
			} else {
				tileRenderer = null;
			}
		}
		if (tileRenderer == null) {
			return this.tileCache.get(col, row);
		}

		try {
			MapTileRenderer reader = tileRenderer;
			reader.load(listener, blocking);
			if (blocking && !reader.isReady()) {
				return null;
			}

			synchronized (loader) {
				if (this.tileCache.contains(col, row)) {
					return this.tileCache.get(col, row);
				}
				// A tile rendered for a model that was replaced during the load is discarded
				// instead of stored.
				if (model != this.mapModel) {
					return null;
				}

				this.tileBusy = true;
				this.tileCache.evictDistant(col, row);
				if (reader.isReady()) {
					try {
						currentImage = reader.getImage();
					} catch (Exception unused) {
						if (this.fallbackImage == null) {
							this.fallbackImage = createPlaceholder(this.tileWidth, this.tileHeight);
						}
						currentImage = fallbackImage;
					}
				} else if (reader.getTileCount() == 404) {
					currentImage = ImageFactory.createMissingTileImage(this.tileWidth, this.tileHeight);
				} else if (this.pendingCols > 2 && this.pendingRows > 2) {
					if (this.fallbackImage == null) {
						this.fallbackImage = createPlaceholder(this.tileWidth, this.tileHeight);
					}
					currentImage = fallbackImage;
				}

				this.tileCache.put(col, row, currentImage);
			}
		} catch (final Exception e) {
			// On a version mismatch the application is switched to read-only and null is returned
			// without rethrowing.
			if (e instanceof VersionMismatchException) {
				AppContext.getApplication().configure(new MapConfig().setReadOnly(true));
			} else if (e instanceof InterruptedException) {
				throw e;
			} else {
				AppLog.logErrorTrace("load Image Err", e);
				throw e;
			}
		} finally {
			// Runs on every path once a renderer exists, so each created renderer is released.
			tileRenderer.release();
			this.tileBusy = false;
		}

		return currentImage;
	}

	/**
	 * Besides clearing images it sets loadingActive so a running pass stops, and drops the shared
	 * instance reference.
	 */
	public void dispose() {
		if (tileCache != null) {
			tileCache.clear();
		}
		if (loader != null) {
			loader.reset();
			loadingActive = true;
			setLoadingEnabled(true);
		}
		sharedInstance = null;
	}

	private boolean tileBusy;

	/**
	 * Tiles must be square; otherwise an IllegalArgumentException is thrown and nothing after it
	 * runs.
	 */
	public void resize(int viewWidth, int viewHeight, final boolean tileHeightChange) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		Refreshable listener = this.tileCache != null ? this.tileCache.listener : null;

		if (this.tileHeight != this.tileWidth) {
			throw new IllegalArgumentException(StringTable.mapDisplayUnsupported);
		}

		// Uses the longer view side for both axes. For a 240 by 320 view with 256-pixel tiles: 320
		// % 256 is 64, so columnCount is 1 + 1, then 3. The cache gets 16 slots with range 3, and
		// cacheCapacity becomes 9.
		viewWidth = viewWidth > viewHeight ? viewWidth : viewHeight;
		int rowRemainder = viewWidth % this.tileHeight != 0 ? 1 : 0;
		int columnCount = viewWidth / tileHeight + rowRemainder;

		columnCount++;

		int remSplitWidth = MapView3.viewWidth % tileWidth;
		int mapDispWidthInt = MapView3.viewWidth / tileWidth;
		int remSplitHeight = MapView3.viewHeight % tileHeight;
		int mapDispHeightInt = MapView3.viewHeight / tileHeight;

		// Compares the stored cell count with columnCount squared, so the same view size does not
		// reallocate, while a change of tile size always does.
		if (this.cacheCapacity < columnCount * columnCount || tileHeightChange) {
			this.cacheCapacity = columnCount;
			this.rowIndices = new int[columnCount + 1];
			this.colIndices = new int[columnCount + 1];
			this.tileCache = new TileCache((columnCount + 1) * (columnCount + 1), columnCount, columnCount);
			this.tileCache.listener = listener;

			columnCount = cacheCapacity;
			cacheCapacity = columnCount * columnCount;

			if (loader == null || loader.capacity() != cacheCapacity)
				this.loader = new TileLoadQueue(cacheCapacity);
		}

		if (this.loader != null) {
			loader.setNotifyOnDone(mapModel.isListable());
		}

		// With 256-pixel tiles and a 240 by 320 view, the vertical slack is 512 - 320 = 192 and
		// the horizontal slack 256 - 240 = 16. That gives (96 + 8) / 3 = 34, capped at 96 and then
		// at 8, so prefetchMargin is 8.
		if (fastMode) {
			final int wholeMapNorthSouth = (this.tileHeight <= this.viewHeight ? this.tileHeight * 2
					: this.tileHeight) - this.viewHeight;
			final int wholeMapEastWest = (this.tileWidth <= this.viewWidth ? this.tileWidth * 2 : this.tileWidth)
					- this.viewWidth;
			final int suspendedInt = (wholeMapNorthSouth / 2 + wholeMapEastWest / 2) / 3;
			this.prefetchMargin = suspendedInt > wholeMapNorthSouth / 2 ? wholeMapNorthSouth / 2 : suspendedInt;
			this.prefetchMargin = this.prefetchMargin > wholeMapEastWest / 2 ? wholeMapEastWest / 2 : this.prefetchMargin;
		}

		MapDescriptor model = this.mapModel;
		// A map at least as large as the view gets one tile of border on each side, matching the
		// one-tile shift used when indexing.
		this.mapWidth = model.width >= this.viewWidth ? this.tileWidth * 2 + model.width : this.viewWidth;
		this.mapHeight = model.height >= this.viewHeight ? this.tileHeight * 2 + model.height : this.viewHeight;
		this.tileCache.setPendingEnabled(this.suspended);
	}

	public boolean isIdle() {
		return pendingCols == 0 && pendingRows == 0;
	}

	/**
	 * Passing true makes tile requests load the tile (not suspended); false suspends loading. The
	 * previous suspended state is returned.
	 */
	public boolean setBlocking(boolean flag) {
		// The pending cell array is replaced, so cells queued before the switch are dropped.
		boolean ofOldState = suspended;
		suspended = !flag;
		if (flag) {
			blankImage = null;
		}
		this.tileCache.setPendingEnabled(suspended);
		return ofOldState;
	}

	public void setListener(Refreshable listener) {
		tileCache.listener = listener;
	}

	/**
	 * Waits up to two seconds for the running pass, with notified set so the next put skips the
	 * listener update.
	 */
	public void flushLoads() {
		tileCache.notified = true;
		loader.waitBriefly();
		tileCache.notified = false;
	}

}
