package app.track3;

import app.core.RangeView;
import app.geo2.Coordinate;
import app.logging2.Log2;
import app.path.PathUtil;
import app.path.SearchResult;
import app.path.TrendDirection;

/** Caches the nearest track position per sentinel. */
public class TrackPositionCache {
	/** Results for different sentinels */
	private final SearchResult[] cache;
	
	/** Data source */
	private final TrackSource source; 
	
	private boolean dirty = false;
	
	TrackPositionCache (TrackSource source) {
		this.source = source; 
		// Sized from the sentinel count, one slot per ordinal.
		this.cache = new SearchResult[Sentinel.getCounter ()];
	}

	private SearchResult computeNearest (Coordinate position, Sentinel sentinel) {
		// Recomputes when the slot is empty or the position differs from the cached one; the same
		// position returns the cached result.
		if (cache[sentinel.getOrdinal ()] == null || position.differsFrom (cache[sentinel.getOrdinal ()].getPosition ())) { 
			RangeView<TrackPoint> segments = source.getSegmentsAt (position);
			SearchResult prevl = cache[sentinel.getOrdinal ()];
			
			// The previous result is passed in so the search can follow the trend from it.
			SearchResult sr = PathUtil.trendWithPrevious (position, segments, prevl);
			
			if (prevl != null && sr != null) {
				// When continuation stops, the trackers are linked in the direction of the up
				// tracker's trend.
				if (prevl.isContinuing () && sr.isContinuing () == false) {
					if (sr.getUpTracker ().getTrend () == TrendDirection.INCREASING) {
						sr.getDownTracker ().copyFrom (sr.getUpTracker ()); 
					} else {
						sr.getUpTracker ().copyFrom (sr.getDownTracker ());
					}
				}
			}
			
			cache[sentinel.getOrdinal ()] = sr;
		}
		return cache[sentinel.getOrdinal ()];
	}
	
	/** Returns the cached nearest track position for the sentinel, recomputing it when needed; null on failure. */
	public SearchResult getNearest (Coordinate position, Sentinel sentinel) {
		// Any failure is logged and turns into null, so callers must handle null.
		try { return computeNearest (position, sentinel); }
		catch (Exception e) { 
			Log2.printError ("calcCurrentNearestTrackPosition '" + e.getMessage () + "'", e); 
			return null;
		} 
	}

	/** Returns the dirty flag set by setDirty */
	public boolean isDirty () {
		return dirty;
	}

	public void setDirty (boolean dirty) {
		this.dirty = dirty;
	}				
	
}
