/*
 * Builds, for each grid level, a Hashtable from cell key to Cell listing the features that touch
 * that cell, then answers box queries by key lookup. The constructor reads every source's
 * features, optionally dedupes them, and indexes only the levels the config's zoom range allows;
 * getCells creates an empty table for a level it finds unbuilt. Indexing walks each feature's
 * vertices, adds cells sampled along long edges, and fills interior cells for areas. cellKeys and
 * scratchKeys are scratch lists shared by every call to indexFeature.
 */
package overlay2;

import app.airspace.FeatureReader;
import app.airspace.FeatureSource;
import app.core.ObjectList;
import app.geo2.CellRange;
import app.geo2.Coordinate;
import app.geo2.GridMath;
import app.geo2.MapMarker;
import app.logging2.Log2;
import app.style2.StyleProvider;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class FeatureGrid implements OverlaySource {
	private final int textLimit;

	private ObjectList features;	// Preserve list for debugging

	// One Hashtable cell map per level.
	private Hashtable[]	caches= new Hashtable[GridMath.CELL_SIZES.length];

	final ObjectList<Long> cellKeys= new ObjectList();
	final ObjectList<Long> scratchKeys= new ObjectList();

	public FeatureGrid(FeatureSource[] sources, Config config) throws Exception {
		// Computed before any level is built, because buildLevel reads textLimit.
		this.textLimit = findTextLimit(sources);
		Log2.info("TextRenderLimit: " + this.textLimit);
		
		ObjectList features_ = FeatureReader.readAllFrom(sources, null);
		if (config != null && config.enabled)
			features_ = dedupe(features_);

		System.currentTimeMillis();

		for (int z = 0; z < this.caches.length; z++) {
			// A null config or null limits builds every level; ZoomRange(3,3) builds only level 3.
			if (config == null || config.limits == null || config.limits.isVisibleAt(z))
				buildLevel(z, features_);
		}

		System.currentTimeMillis();
		this.features = features_;
	}

	/**
	 * First non-negative text render limit from the sources' styles, else 1.
	 */
	private static int findTextLimit(FeatureSource[] sources) {
		// The first source whose styles give a non-negative limit wins, so limits -1, 5, 2 yield
		// 5; no such source leaves 1.
		int limit = 1;
		
		for (int i = 0; i < sources.length; i++) {
			FeatureSource src= sources[i];
			StyleProvider styles = src.getStyles();
			if( styles != null ){
				int tmpLimit = styles.getTextRenderLimit();
				if (tmpLimit>=0) {
					limit= tmpLimit;
					break;
				}
			}
		}
		return limit;
	}

	/**
	 * Ensure one index feature number for a given (lat,lon) cell.
	 *
	 */
	private static void addToCell(Hashtable cache, long cellKey, Feature2 obj, boolean first) {
		// A true first skips the contains scan: indexFeature runs once per feature per level, and
		// first is true only for that feature's first vertex.
		Cell cell = (Cell)cache.get(cellKey);
		if (cell == null) {
			cell = new Cell();
			cell.cellKey= cellKey;
			cache.put(cellKey, cell);
			cell.features.append(obj);
		} else if (first || !cell.features.contains(obj)) {
			cell.features.append(obj);
		}
	}

	// Adds the feature to every cell its vertices fall in and to cells along long edges;
	// areas also get the cells they enclose.
	private void indexFeature(Hashtable cache, int hIndex, Feature2 f, MapMarker[] points) {
		boolean area = f instanceof AreaFeature;

		// Cleared because the same list is reused for every area feature.
		if (area)
			cellKeys.clear();

		double cellSize0 = GridMath.CELL_SIZES[hIndex];

		double lastLat = 0;
		double lastLon = 0;
		long lastCellKey = -1;
		for (int p = 0; p < points.length; p++) {
			MapMarker point = points[p];
			Coordinate coord = point.feature;
			double lat = coord.getLatitude();
			double lon = coord.getLongitude();
			long cellKey1 = GridMath.cellIndex(hIndex, lat, lon);
			// Vertices in the same cell as the last one are skipped, though lastLat and lastLon
			// still move on, so the next edge is measured from the previous vertex.
			if (cellKey1 != lastCellKey) {
				boolean isFirst= p == 0;

				if (area) {
					cellKeys.add(cellKey1);
				}
				addToCell(cache, cellKey1, f, isFirst);
				if (!isFirst) {
					// Step along the edge one cell size at a time.
					double dlat1 = lat - lastLat;
					double dlon1 = lon - lastLon;
					double len1 = Math.sqrt((dlat1 * dlat1 + dlon1 * dlon1));
					// Sampling starts one cell in and stops half a cell short of the end; with
					// cell size 1 and length 3.4 it samples at 1 and 2, since the end vertex's own
					// cell was already added.
					if (len1 > cellSize0) {
						// This runs along (lastLat,lastLon), (lat,lon)
						double dlatStep = dlat1 / len1;
						double dlonStep = dlon1 / len1;
	
						for (double dist = cellSize0; dist < (len1 - cellSize0 / 2); dist += cellSize0) {
							// Include mid, but not outer points
							double lat2 = lastLat + dlatStep * dist;
							double lon2 = lastLon + dlonStep * dist;

							long cellKey2 = GridMath.cellIndex(hIndex, lat2, lon2);
							if (cellKey2 != cellKey1) {
								if (area)
									cellKeys.add(cellKey2);
								addToCell(cache, cellKey2, f, false);
								// Tracking the latest sampled cell avoids re-adding runs of the
								// same key; lastCellKey then holds that sampled cell, and
								// addToCell's contains check absorbs any repeat.
								cellKey1 = cellKey2;
							}
						}
					}
				}
				lastCellKey= cellKey1;
			}
			lastLat = lat;
			lastLon = lon;
		}

		// Finds missing cells for polygon.
		if (area) {
			// The boundary keys gathered above go to GridMath.findMissingIndices, and each key it
			// leaves in scratchKeys is added as an enclosed cell.
			GridMath.findMissingIndices(cellKeys, hIndex, scratchKeys);
			for (Iterator iter = scratchKeys.iterator(); iter.hasNext();) {
				Long cellKeyAtI = (Long) iter.next();
				addToCell(cache, cellKeyAtI, f, false);
			}
		}
	}

	@Override
	public Cell[] getCells(int level, double lat, double lon, double lat1, double lon1) {
		Cell[] toArray=null;
		Hashtable cells = this.caches[level];
		if (cells == null) {
			cells= new Hashtable();
			this.caches[level]= cells;
		}
		
		CellRange cellRange= new CellRange();
		GridMath.fillCells(level, lat, lon, lat1, lon1, cellRange);
		long[] keys= cellRange.indices;
		
		
		// fillCells gives one starting key per row plus a column span, and a row's keys are
		// consecutive, so idx++ walks the columns. Found cells are packed at the front: 2 rows
		// with span 2 give 6 slots, and 4 hits leave the last 2 null.
		toArray = new Cell[keys.length*(cellRange.columnSpan+1)];
		int count=0;
        for( int y=0; y < keys.length; y++){
        	long data = keys[y];
        	long idx=data;
        	for( int x=0; x <= cellRange.columnSpan; x++ ){
            	Cell cell = (Cell)cells.get(idx++);
            	if( cell != null )
            		toArray[count++]=cell;
        	} // for columns
        }
		
		return toArray;
	}

	protected void buildLevel(int hIndex, ObjectList features_) throws Exception {
		Hashtable cache = new Hashtable();
		this.caches[hIndex] = cache;

		Object[] toArray = features_.backingArray();
		int asize = features_.size();
		for (int i = 0; i < asize; i++) {
			Feature2 mf = (Feature2) toArray[i];
			// With textLimit 1, point features are indexed at levels 0 and 1 only.
			if (hIndex > this.textLimit && mf instanceof PointFeature) {
				continue;
			}

			MapMarker[] points = mf.getPoints();
			// A feature with no points aborts the whole build, and with it the constructor.
			if (points == null)
				throw new Exception("No Points? " + mf);

			indexFeature(cache, hIndex, mf, points);
		}
	}

	public static class ZoomRange {
		private int minZoom;
		private int maxZoom;

		public ZoomRange (int minVal, int maxVal) {
			this.minZoom= minVal;
			this.maxZoom= maxVal;
		}

		public int getMinZoom() {
			return this.minZoom;
		}
		
		public boolean isVisibleAt(int zoomIndex) {
			// Both ends are inclusive.
			boolean result = (this.minZoom <= zoomIndex) && (zoomIndex <= this.maxZoom);
			return result;
		}
	}

	public static class Config {
		private boolean enabled;
		private ZoomRange limits;

		/**
		 * Dedupe toggle and zoom range of levels to index.
		 */
		public Config(boolean enabled, ZoomRange limits) {
			this.enabled = enabled;
			this.limits = limits;
		}

		public ZoomRange getLimits() {
			return this.limits;
		}
	}
	

    /**
     * Relies on the features' equals and hashCode. With no duplicates the input list is returned
     * as is; otherwise the result follows HashSet iteration order, not input order.
     */
    private static ObjectList dedupe(ObjectList ol) {
    	Set set = new HashSet();
    	int dupes=0;
    	for (Iterator iter = ol.iterator();iter.hasNext();) {
    		Feature2 feat = (Feature2) iter.next();
    		if( ! set.contains(feat) )
        		set.add( feat );
    		else
    			dupes++;
    	}
    	ObjectList nodupes;
    	if( dupes==0 )
    		nodupes= ol;
    	else {
    		nodupes= new ObjectList();
    		nodupes.addAll(set);
    	}
    	return nodupes;
	}
}
