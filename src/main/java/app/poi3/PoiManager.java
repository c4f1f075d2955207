/*
 * Stores points of interest through a PointIndexStore on a database connection and serves as
 * session, writer and repository. Reads go through fillResultsImpl, which either loads
 * per-grid-tile blobs (up to eight tiles of one level and one category list are kept) or queries
 * by cluster index or bounding box behind a cache holding a single result. Writes save to the
 * index and, while clustering is on, maintain a cluster hierarchy across grid levels: clusterPoi
 * merges a point upward, and removeFromClusters dissolves a cluster left with one child. Objects
 * touched meanwhile sit in poiById so that all references share one instance, and flush writes
 * them back. rebuildClusters reclusters the whole map tile by tile.
 */
package app.poi3;

import app.cluster.ClusterManager;
import app.cluster.GridIndex;
import app.core.CollectionUtils;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.db.PointIndexStore;
import app.db2.DatabaseConnection;
import app.db2.QueryUtils;
import app.geo2.BoundingBox;
import app.geo2.CellRange;
import app.geo2.Coordinate;
import app.geo2.GridMath;
import app.poi.MapObject;
import app.poi.MapObject.FeatureType;
import app.poi.Poi;
import app.poi.PoiCluster;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Provides access to the points of interest.
 */
public class PoiManager implements PoiSession, PoiWriter, PoiRepository {

	PointIndexStore index;
	/**
	 * Identity map of objects loaded or changed since the last flush; getObject looks here before
	 * the index, and flush saves every entry and then empties it.
	 */
	HashMap<UUID, Poi> poiById;
	DatabaseConnection connection;
	/**
	 * Never holds more than one entry, because cacheResult clears the map before each put.
	 */
	HashMap<String, ObjectList<Poi>> resultCache;
	/**
	 * Holds tiles of the single level and category list recorded in cachedLevel and
	 * cachedCategories; cacheTile empties it when either changes, and -1 marks that no level is
	 * cached yet.
	 */
	Hashtable<Long, ObjectList<Poi>> tileCache;
	int cachedLevel;
	ObjectList<Integer> cachedCategories;
	private boolean cacheEnabled = true;
	private boolean tilesSuspended;

	/**
	 * When false, clusterPoi and removeFromClusters return at once, and setPoiMapper skips the
	 * cluster rebuild.
	 */
	boolean clustering;

	public PoiManager(DatabaseConnection dbConnection) {
		connection = dbConnection;
		poiById = new HashMap<>();
		resultCache = new HashMap<>();
		tileCache = new Hashtable<>();
		cachedLevel = -1;
		index = new PointIndexStore(dbConnection);
		this.clustering = true;
	}

	/**
	 * Appends "*" to each token and joins the tokens with single spaces, so "main st" becomes
	 * "main* st*" when split yields those two words.
	 */
	private String toSearchPattern(String phrase) {
		StringBuilder sb = new StringBuilder();
		String[] tkn = TextUtils2.split(phrase, ' ', 10);
		for (int i = 0; i < tkn.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append(tkn[i]);
			sb.append("*");
		}
		return sb.toString();
	}

	/**
	 * Deletes every descendant of the cluster from the index, handling nested clusters depth
	 * first, each cluster in its own transaction; the cluster's own index entry is left for the
	 * caller.
	 */
	private void flushCluster(PoiCluster cluster, boolean clusterUpdating, boolean deferCommit) {
		if (cluster != null && connection != null && index != null) {
			connection.beginTransaction();
			// Loads the children so that getChildren has them to iterate.
			cluster.loadChildren(false);
			for (MapObject item : cluster.getChildren()) {
				
				if (item.getType() == FeatureType.CLUSTER) {
					flushCluster((PoiCluster) item, clusterUpdating, false);
				}
				index.deletePoint(item);
			}
			connection.endTransaction(true);
		}
	}

	private boolean isConnectionOpen() {
		return connection != null && connection.isOpen();
	}

	private void logDebug(String text) {
		logCluster(text, null);
	}

	private void logCluster(String text, MapObject mo) {
	}

	/**
	 * Adds direction (+1 or -1) to the size of every ancestor, starting at the child's parent
	 * rather than the child itself; each loaded ancestor is cached, and the walk stops at a root
	 * or at a parent id that no longer loads.
	 */
	private void updateParents(MapObject child, int direction) {
		while (child != null && child.getParentId() != null) {
			child = (PoiCluster) getObject(child.getParentId(), true);
			if (child == null) {
				break;
			}
			child.addSize(direction);
		}

	}

	private void addPoi(Poi point) throws IOException, SQLException {
		// Level 0 as the floor makes clustering start at level 1.
		clusterPoi(point, 0);
	}

	/**
	 * Climbs levels from minLevel + 1, searching a box of that level's cell size around the point
	 * for the nearest item. With nothing nearby the point is refreshed at that level and the climb
	 * continues; otherwise it joins a cluster or forms a new one, and the loop ends. For example,
	 * with nothing near at levels 1 and 2 and a plain POI in range at level 3, the point is
	 * refreshed at 1 and 2, then a new cluster holding both is built, and both are marked merged
	 * at 3.
	 */
	private void clusterPoi(Poi point, int minLevel) throws IOException, SQLException {
		if (this.clustering) { 
			logDebug("\n>update clustering adding poi: " + point + " at clusterlevel: " + minLevel);
			// Saves pending cached objects first so that the index queries below see their current
			// state.
			flush();
			double dist;
			BoundingBox box;
			PoiCluster cluster;
			int lvl;
			Poi nearest;
			ObjectList<Poi> candidates = new ObjectList<>();
			lvl = minLevel + 1;
			while (lvl <= GridMath.maxLevel()) {
				logDebug("   cluster level " + lvl + ": ");
				dist = GridMath.FINE_CELL_SIZES[lvl];
				box = new BoundingBox(point.getLocation().getCoordinate(), dist);
				candidates.clear();
				fillResultsImpl(candidates, lvl, box, null, false, false, false, false);
				nearest = GridIndex.findNearestOf(point, candidates, dist, true);
				if (nearest == null) {
					// no POIs within range => try the next level
					point.refreshAt(lvl);
					cachePoi(point);
					logDebug("A: no pois within range, just updating cluster index.");
					lvl++;
					continue;
				} else if (nearest.getType() == FeatureType.CLUSTER && nearest.getLevelMask(lvl - 1) < 0) {
					// nearest item is a visible cluster => merge with it
					cluster = (PoiCluster) nearest;
					logCluster("B: merging with nearby poi cluster: " + cluster, cluster);
					// Checked before addChild so that re-adding a point the cluster already lists
					// does not raise the ancestors' sizes a second time.
					boolean child = cluster.getChildIds() != null && cluster.getChildIds().contains(point.getId());
					cluster.addChild(point, true);
					point.setMergedAt(lvl);
					if (!child) {						
						updateParents(point, 1);
					}
					cachePoi(point);
					cachePoi(cluster);
					markDirty(cluster);
					logCluster("    merged cluster: " + cluster, cluster);
				} else {
					// otherwise => create a new cluster
					cluster = new PoiCluster();
					UUID parentId = nearest.getParentId();
					logCluster("C creating new cluster and merging with nearby poi/cluster: " + nearest, nearest);
					if (parentId != null) {
						// the nearest POI is owned by a cluster
						// => disconnect POI from the cluster,
						// => add nearby POI and new POI to the new cluster
						// => add the new cluster to the parent cluster
						PoiCluster parentCluster = (PoiCluster) getObject(parentId, true);
						logDebug("   C1 nearest poi has a parent => replace nearby poi with newly created cluster and update child counts");
						logCluster("   parent cluster before modification: " + parentCluster, parentCluster);
						if (parentCluster != null) {
							parentCluster.removeChild(nearest);
							cluster.addChild(nearest, true);
							cluster.addChild(point, true);
							cluster.refreshLabel();
							parentCluster.addChild(cluster);
							cachePoi(parentCluster);
							// Raises sizes from parentCluster's parent upward, since updateParents
							// starts above the object it is given.
							updateParents(parentCluster, 1);
						}
						// Set even when the parent fails to load, so the new cluster keeps the
						// same parent id as nearest had.
						cluster.setParentId(parentId);
						logCluster("   parent cluster after modification: " + parentCluster, parentCluster);
					} else {
						// not owned
						// => add nearby and new POIs as children
						cluster.addChild(nearest, true);
						cluster.addChild(point, true);
						logDebug("   C2 nearest poi has no parent => just add the POIs to the new cluster");
					}
					// Refreshes the new cluster at each level from lvl upward until nearest's
					// level mask turns negative or the maximum level is passed.
					for (int level = lvl; level <= GridMath.maxLevel() && nearest.getLevelMask(level) >= 0; level++) {
						cluster.refreshAt(level);
					}
					nearest.setMergedAt(lvl);
					point.setMergedAt(lvl);
					cachePoi(point);
					cachePoi(nearest);
					cachePoi(cluster);
					markDirty(cluster);
					logCluster("   resulting new cluster: " + cluster, cluster);
				}
				break;
			}
			// Persists every object cached during the merge and clears the identity map.
			flush();
		}
	}

	/**
	 * Detaches the object from its parent cluster and keeps the hierarchy consistent. visibleLevel
	 * is the object's first visible level plus one, so a first visible level of 2 gives 3 and
	 * refreshes start at level 3, while a first visible level of -1 gives 0 and is rejected.
	 */
	private void removeFromClusters(MapObject object) throws IOException, SQLException {
		if (this.clustering) {
			logDebug("\n>update clustering removing poi: " + object);
			flush();
			int visibleLevel = object.getFirstVisibleLevel() + 1;
			logDebug("first visible cluster level: " + (visibleLevel - 1));
			if (visibleLevel > 0) {
				PoiCluster cluster = (PoiCluster) getObject(object.getParentId(), true);
				if (cluster != null) {
					// D: Merged poi is removed => update cluster (same as removing a POI)
					Poi child;
					logCluster("parent cluster before modification: " + cluster, cluster);
					cluster.removeChild(object, true);
					// Example: parent P holds cluster C with children A and B; removing A leaves
					// only B in C. Sizes above C are reduced, C is unlinked from P, B is refreshed
					// at each level where C's mask is non-negative, C is deleted, and B is
					// attached directly to P.
					if (cluster.getChildCount() == 1) {
						// removing this poi left only one child
						// => dismiss the cluster and replace it with
						// the remaining child of the cluster
						child = (Poi) getObject((UUID) cluster.getChildIds().iterator().next(), true);
						PoiCluster parentCluster = (PoiCluster) getObject(cluster.getParentId(), true);
						// Reduces sizes starting at the dissolved cluster's parent.
						updateParents(cluster, -1);
						if (parentCluster != null) {
							parentCluster.removeChild(cluster);
						}
						cluster.removeChild(child, true);
						for (int lvl = visibleLevel; lvl <= GridMath.maxLevel(); lvl++) {
							if (cluster.getLevelMask(lvl) >= 0) {
								child.refreshAt(lvl); // update cluster information
							}
						}
						// Deletes without cluster updates so that this path does not recurse into
						// removeFromClusters, and without deferCommit, so flushCluster does not
						// run over the child that was just detached.
						delete(cluster, false, false);
						if (parentCluster != null) {
							parentCluster.addChild(child, true);
							cachePoi(parentCluster);
							cachePoi(child);
							markDirty(parentCluster);
						}
					} else {
						// The cluster keeps two or more children, so only the ancestor sizes and
						// labels change.
						updateParents(cluster, -1);
						cachePoi(cluster);
						markDirty(cluster);
					}
					logCluster("parent cluster after modification: " + cluster, cluster);
				}
			} else {
				logDebug("invalid map object visibility!");
			}
			flush();
		}
	}

	/**
	 * Refreshes the label of the cluster and of every ancestor up to the root.
	 */
	private void markDirty(PoiCluster cluster) {
		while (cluster != null) {
			cluster.refreshLabel(true);
			cluster = (PoiCluster) getObject(cluster.getParentId(), true);
		}
	}

	/**
	 * Saves each cached object with cluster updates off, because clusterPoi itself calls flush and
	 * would otherwise recurse. The map is then emptied, so later getObject calls reload from the
	 * index.
	 */
	public void flush() throws IOException, SQLException {
		updatePois(poiById.values(), true, false);
		poiById.clear();
	}
	
	public void clearResultCache() {
		resultCache.clear();
	}

	public void remove(MapObject o, boolean updateCluster) throws IOException, SQLException {
		// deferCommit true makes delete also remove a cluster's descendants from the index.
		delete(o, updateCluster, true);
	}

	public void delete(MapObject item, boolean updateCluster, boolean deferCommit) throws IOException, SQLException {
		// Any stored query result may contain the item, so it is dropped first.
		clearResultCache();
		if (index != null) {
			if (deferCommit && item.getType() == FeatureType.CLUSTER) {
				flushCluster((PoiCluster) item, updateCluster, true);
			}
			// Read before deletePoint, because the hierarchy update below depends on the state the
			// item had before deletion.
			boolean wasInCluster = item.isClustered();
			index.deletePoint(item);
			if (updateCluster && (wasInCluster) && (item.getType() == FeatureType.POI || item.getType() == FeatureType.CLUSTER)) {
				removeFromClusters(item);
			}
		}
		// Removed from the identity map so that a later flush does not save the deleted item back.
		poiById.remove(item.getId());
	}

	/**
	 * Returns null unless both level and category list match the cached set, and also when the
	 * tile itself is absent.
	 */
	public ObjectList<Poi> getCachedTile(int level, long tile, ObjectList<Integer> cats) {
		ObjectList<Poi> list = null;
		if (cachedLevel == level && CollectionUtils.listsEqual(cats,
				cachedCategories)) {
			list = tileCache.get(tile);
		}
		return list;
	}

	/**
	 * Checks the identity map first and falls back to the index; with cache true, a loaded object
	 * is registered so that later lookups return the same instance.
	 */
	public MapObject getObject(UUID id, boolean cache) {
		MapObject result = null;
		if (id != null) {
			result = poiById.get(id);
			if (result == null && index != null) {
				result = index.loadPoint(id, this);
				if (cache) {
					cachePoi((Poi) result);
				}
			}
		}
		return result;
	}

	public boolean isIndexReady() {
		return index != null ? index.isReady() : false;
	}

	public boolean isClustering() {
		return this.clustering;
	}
	
	/**
	 * Drops all clusters and then, for each level from 1 to the maximum, scans the globe in square
	 * tiles of width 180/count degrees inside one transaction. count starts at points/500 (at
	 * least 1) and is divided by 16 per level. For example, 50,000 points give count 100, width
	 * 1.8 and 20,000 tiles; the next level gives count 6, width 30 and 72 tiles; after that count
	 * stays 1, giving width 180 and 2 tiles.
	 */
	public void rebuildClusters() throws IOException, SQLException {
		connection.beginTransaction();
		index.deleteClusters();
		index.resetClusterIndexes();
		int countTotal;
		int count = Math.max(1, index.countPoints() / 500);
		int processed;
		BoundingBox box;
		int lvl;
		double dist;
		double width;
		ObjectList<Poi> items;
		ClusterManager clusterer = new ClusterManager();
		clusterer.setClusterEnabled(true);
		Throttle logThrottle = new Throttle(5);
		for (lvl = 1; lvl <= GridMath.maxLevel(); lvl++) {
			items = new ObjectList<>();
			dist = GridMath.FINE_CELL_SIZES[lvl];
			width = 180.0 / count;
			// The 1E-6 shortfall keeps neighbouring tiles from sharing an edge, so a point on a
			// boundary is loaded only once.
			box = BoundingBox.fromCorners(-90, -90 + width - 1E-6, -180,
					-180 + width - 1E-6);
			countTotal = (int) (360 * 180 / (width * width));
			processed = 1;
			while (box.getMinY() < 90) {
				while (box.getMinX() < 180) {
					// Forces a progress line for each of the last ten tiles, whatever the throttle
					// interval.
					boolean lastTiles = (countTotal - processed) < 10;
					String msg = "clustering level " + lvl + ", processing tile " + processed + "/" + countTotal;
					logThrottle.runThrottled(new Runnable() {
						@Override
						public void run() {
							System.out.println(msg);
						}
					}, lastTiles);					
					// load POIs for the current tile from the point index
					fillResultsImpl(items, lvl - 1, box, null, false, false, false, false);
					reclusterTile(lvl, box, items, clusterer, false);
					box.translate(0, width);
					items.clearFast();
					processed++;
				}
				// The second translate argument moves along longitude and the first along
				// latitude; after each row, longitude is reset to -180.
				box.translate(width, 0);
				box.setMinX(-180);
				box.setMaxX(-180 + width - 1E-6);
			}
			count = Math.max(1, count / 16);
		}
		connection.endTransaction(true);
	}

	/**
	 * Saves the point and decides from two flags whether to touch the hierarchy: not clustered
	 * before, or flagged now, means it is added; clustered before and flagged now means it is
	 * removed first and then re-added; clustered before but no longer flagged means it is left
	 * alone. Without an index or connection both flags stay false, so the point is still passed to
	 * addPoi.
	 */
	public void updatePoi(Poi point, boolean updateCluster) throws IOException, SQLException {
		clearResultCache();
		if (connection != null) {
			connection.beginTransaction();
		}
		boolean wasInClusters = false;
		boolean isInClusters = false;
		if (index != null && connection != null) {
			// Read before savePoint, so it reflects the state before this update.
			wasInClusters = point.isClustered();
			isInClusters = point.isFlagged();
			index.savePoint(point);
		}
		if (updateCluster && (isInClusters || !wasInClusters)) {			
			if (wasInClusters && isInClusters) {
				removeFromClusters(point);
			}
			addPoi(point);
		}
		if (connection != null) {
			connection.endTransaction(true);
		}
	}

	/**
	 * Does nothing without a connection or list; manageConnection wraps the loop in an outer
	 * transaction around the per-point transactions that updatePoi opens.
	 */
	public void updatePois(Iterable<Poi> points, boolean manageConnection, boolean updateClusters)
			throws IOException, SQLException {
		if (connection != null && points != null) {
			if (manageConnection) {
				connection.beginTransaction();
			}
			for (Poi poi : points) {
				updatePoi(poi, updateClusters);
			}
			if (manageConnection) {
				connection.endTransaction(true);
			}
		}
	}

	public void setClustering(boolean clustering) {
		this.clustering = clustering;
	}

	/**
	 * Reclusters one tile at the given level. Stored items are loaded from the tile box enlarged
	 * by one cluster distance on each side, so a 10..11.8 span with a distance of 0.5 becomes
	 * 9.5..12.3, and neighbours just across the edge take part. Items the clusterer keeps are
	 * refreshed at the level, items it removes are marked merged there, and both are saved without
	 * cluster updates. Null or empty items do nothing.
	 */
	public void reclusterTile(int level, BoundingBox box, ObjectList<Poi> items,
			ClusterManager clusterer, boolean deferCommit) throws IOException,
			SQLException {
		if (items != null && items.size() > 0) {
			double dist = GridMath.FINE_CELL_SIZES[level];
			BoundingBox box2 = BoundingBox.fromCorners(
					box.getMinY() - dist, box.getMaxY() + dist,
					box.getMinX() - dist, box.getMaxX() + dist);
			ObjectList<Poi> fillList = new ObjectList<>();
			fillResultsImpl(fillList, level, box2, null, false, false, false, false);
			clusterer.setClusterDistance(dist);
			// add previously stored unclustered points
			clusterer.addPoisUnclustered(fillList);
			// add items for clustering, update points
			clusterer.setStoreResults(true);
			clusterer.addPois(items, true, true, level);
			Collection<Poi> updatedItems = clusterer.getPois();
			Collection<Poi> removedItems = clusterer.getRemovedPois();
			for (Poi item : updatedItems) {
				item.refreshAt(level);
			}
			for (MapObject item : removedItems) {
				item.setMergedAt(level);
			}
			updatePois(updatedItems, false, false);
			updatePois(removedItems, false, false);
		}
	}

	/**
	 * Runs the index upgrade with the given mapper; with clustering on it then rebuilds every
	 * cluster, which can be long for a large index.
	 */
	public void setPoiMapper(PoiMapper mapper) throws IOException, SQLException {
		if (index != null) {
			if (isClustering()) {
				index.upgrade(false, false, mapper);
				rebuildClusters();
			} else {
				index.upgrade(true, false, mapper);
			}
		}
	}

	public boolean hasPendingChanges() {
		return index != null ? index.needsUpgrade() : false;
	}

	/* PoiWriter */

	@Override
	public void insert(MapObject o) throws IOException, SQLException {
		remove(o, true);
	}
	
	/* PoiRepository */

	@Override
	public ObjectList<MapObject> query(int level, BoundingBox box,
			ObjectList<Integer> cats) {
		ObjectList<MapObject> result = new ObjectList<>();
		// Uses tile-based loading and passes cacheEnabled as the cache flag.
		fillResults(result.retype(), level, box, cats, true);
		return result;
	}

	/* PoiSession */

	@Override
	public void close() {
		if (isConnectionOpen()) {
			connection.close();
		}
	}

	@Override
	public void remove(MapObject o) {
		index.refreshPoint(o);
	}

	@Override
	public void update(Poi o) throws IOException, SQLException {
		updatePoi(o, true);
	}

	@Override
	public MapObject get(UUID id) {
		// Not registered in the identity map, unlike the cluster-maintenance lookups.
		return getObject(id, false);
	}

	@Override
	public ObjectList<MapObject> search(String phrase, Coordinate c, int maxlevel) {
		// The index gets the trimmed prefix pattern, while ranking compares names with the
		// untrimmed phrase minus any asterisks.
		String pattern = toSearchPattern(phrase.trim());
		ObjectList<MapObject> result =  index.searchPoints(pattern, maxlevel, c, this);
		
		ResultRanker ranker = new ResultRanker();
		result = ranker.rank(result, c, phrase.replace("*", ""));
		
		return result;
	}

	@Override
	public PoiWriter getWriter() {
		return this;
	}

	@Override
	public HashSet<UUID> getNeighbors(UUID id) {
		// Reads the child ids stored in the index for this id.
		return index.readChildIds(id);
	}

	public void fillResults(ObjectList<Poi> result, int level, BoundingBox box, ObjectList<Integer> cats, boolean joinTiled) {
		fillResultsWithOptions(result, level, box, cats, joinTiled, true);
	}

	@Override
	public PoiRepository getRepository() {
		return this;
	}
	
	public void fillResultsWithOptions(ObjectList<Poi> result, int level, BoundingBox box,
			ObjectList<Integer> cats, boolean joinTiled, boolean useTiles) {
		fillResultsWithIndex(result, level, box, cats, joinTiled, useTiles, isIndexReady());
	}
	
	public void fillResultsWithIndex(ObjectList<Poi> result, int level, BoundingBox box,
			ObjectList<Integer> cats, boolean joinTiled, boolean useTiles, boolean isIndexReady) {		
		fillResultsImpl(result, level, box, cats, joinTiled, useTiles, isIndexReady, this.cacheEnabled);
	}
	
	/**
	 * Fills result for a level and box, appending to what it already contains. A non-null but
	 * empty category list returns at once, while null is passed through to the index. A negative
	 * level is derived from the box. Exceptions are printed and swallowed, so the caller keeps
	 * whatever was appended before the failure.
	 */
	public void fillResultsImpl(ObjectList<Poi> result, int level, BoundingBox box,
			ObjectList<Integer> cats, boolean joinTiled, boolean useTiles, boolean isIndexReady, boolean cached) {
		if (cats != null && cats.size() == 0) {
			return;
		}
		boolean loadTiles = !tilesSuspended && isIndexReady;
		if (connection != null && index != null) {	
			try {
				long t1;
				long t2;
				t1 = System.currentTimeMillis();
				if (level < 0) {
					level = GridMath.levelForBox(box);
				}
				if (loadTiles) {
					// load points of interest by partitions
					ObjectList<Poi> items = null;
					ObjectList<CellRange> ranges = GridMath.cellsForBox(level, box);
					int j;
					long tile;
					for (CellRange r : ranges) {
						// This loop variable hides the field of the same name, which is why the
						// field is reached as this.index below.
						for (long index : r.indices) {
							tile = index;
							// Covers the start index and the following columnSpan tiles, so index
							// 40 with columnSpan 2 loads tiles 40, 41 and 42.
							for (j = r.columnSpan; j >= 0; j--) {
								t1 = result.size();
								t2 = System.currentTimeMillis();
								items = getCachedTile(level, tile, cats);
								if (items != null) {
									result.appendAll(items);
								} else {
									items = new ObjectList<>();
									this.index.loadBlobCluster(items, level, (long) tile, cats, this);
									result.appendAll(items);
									// Tiles are cached only when non-empty, so empty tiles are
									// queried again each time.
									cacheTile(level, tile, items, cats);
								}
								t2 = System.currentTimeMillis();
								tile++;
							}
						}
					}

				} else {
					// load points optimized for non-tiled mode of use
					String key;
					boolean emptyInitialResult = result.size() == 0;
					if (useTiles) {
						ObjectList<CellRange> indices = GridMath.cellsForBox(level, box);
						// The key joins level, cell list and categories, so any difference in
						// these gives a cache miss.
						key = level + QueryUtils.formatList("ClusterAddresses", indices)
								+ QueryUtils.formatIds("Categories", cats);
						ObjectList<Poi> items = resultCache.get(key);
						if (items != null) {
							result.addAll(items);
						} else {
							index.loadByClusterIndex(result, level, indices, cats, cached, this);
							// Caches only when result started empty, so that items the caller had
							// added earlier do not become part of the cached query.
							if (emptyInitialResult) {
								cacheResult(key, result);
							}
						}
					} else {
						key = level + "_BoundingBox_" + box.toString()
								+ QueryUtils.formatIds("Categories", cats);
						ObjectList<Poi> items = resultCache.get(key);
						if (items != null) {
							result.addAll(items);
						} else {
							index.loadInArea(result, level, box, cats, cached, this);
							if (emptyInitialResult) {
								cacheResult(key, result);
							}
						}

					}
				}
				t2 = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts a point of interest to the memory cache. The caching of a POI makes
	 * sure the object values can be updated correctly in one model instance. In
	 * other words it ensures all Poi/POI cluster instances referring to the
	 * same POI in the database share the same object state.
	 */
	public void cachePoi(Poi poi) {
		// Null is ignored; a later object with the same id replaces the earlier one.
		if (poi != null) {
			poiById.put(poi.getId(), poi);
		}
	}

	/**
	 * Stores a result of a query in the cache. 
	 */
	public void cacheResult(String query, ObjectList<Poi> results) {
		clearResultCache();
		resultCache.put(query, results);
	}

	public void cacheTile(int level, long tile, ObjectList<Poi> results,
			ObjectList<Integer> cats) {
		// Caches the tile, first emptying the cache if the level or category list has changed.
		// Once eight tiles are stored, one is dropped: the first key the Hashtable enumeration
		// returns, which follows hash order, not insertion order.
		if (results != null && results.size() > 0) {
			if (level != cachedLevel
					|| !CollectionUtils.listsEqual(cats, cachedCategories)) {
				tileCache.clear();
				cachedLevel = level;
				cachedCategories = cats;
			}
			int tilesToCache = 8;
			if (tileCache.size() >= tilesToCache) {
				Enumeration<Long> keys = tileCache.keys();
				if (keys.hasMoreElements()) {
					long first = keys.nextElement();
					tileCache.remove(first);
				}
			}
			tileCache.put(tile, results);
		}
	}

}
