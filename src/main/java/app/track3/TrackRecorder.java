/*
 * Builds a recording point by point. addPoint stores points that carry extras directly, either as
 * waypoints or as stops that may open a new lap or track with Start/End markers. Other points pass
 * altitude and speed checks before they are stored and update the owning Track's statistics and
 * altitude profile. setLayer must supply the layer before a first point that does not open a
 * track; reset prepares a fresh recording, and postProcess turns a finished one around so it runs
 * backwards.
 */
package app.track3;

import app.core.ConfigTable;
import app.core.ObjectList;
import app.elevation.ElevationModel;
import app.geo2.Coordinate;
import app.geo3.MapSource;
import app.logging2.Log2;
import app.model.Terrain;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiSelection;
import app.poi2.PoiCatalog;
import shared.onyx.langjava.StringTable;
import track.index.TrackIndex;

import java.util.Iterator;

/** Records track points, start/end markers and the altitude profile of a track. */
public class TrackRecorder {
	/** Recorded track points. */
	public ObjectList<TrackPoint> points = new ObjectList<TrackPoint> ();
	
	/** Plain points kept apart from the track points. */
	public ObjectList<TrackPoint> waypoints = new ObjectList<TrackPoint> ();
	
	/** Altitude profile samples (distance, altitude). */
	public ObjectList<ProfilePoint> profile = new ObjectList<ProfilePoint> ();
	
	/** Start and end marker points. */
	public ObjectList<TrackPoint> markerPoints = new ObjectList<TrackPoint> ();

	public TrackIndex index;
	
	public ObjectList<TrackPoint> simplified;
	
	public TrackIndex simplifiedIndex;
	
	/** Reference to the track we record */
	private Track tracker;
	
	public int mode = 0;
	
	/** Current lap number. */ 
	public int lapCount;
	
	/** Number of consecutive points rejected for an implausible altitude change */
	public int rejectCount;
	
	/** North-west corner of the bounding box */
	public TrackPoint northWest;
	
	/** South-east corner of the bounding box */
	public TrackPoint southEast;

	/**
	 * The open start/end marker pair of the current lap or track; addPoint links endMarker to each
	 * newly stored point.
	 */
	private TrackPoint startMarker, endMarker;
	
	public int loadedCount;
	
	private TrackPoint lastAdded;
	
	/** Previously accepted point. */
	private TrackPoint previousPoint;
	
	/** Lowest altitude seen so far. */
	public float minAltitude;
	
	/** Highest altitude seen so far. */
	public float maxAltitude;
	
	private float altitudeDrift;
	private float altitudeBase;
	
	/** Last four slope values for smoothing */
	private float[] slopeWindow = new float[4];
	
	/** Number of slope samples taken; next write position in slopeWindow modulo 4 */
	private int sampleIndex;
	
	public int steadyCount;

	public double lastSpeed = 100d; 

	public int lastIndex = -1;
	
	/** Layer configuration */
	ConfigTable attributes = null;
	
	/**
	 * Set by reset when the track history holds at most one entry; when it is off, addPoint adds
	 * no profile samples beyond the first.
	 */
	private boolean altitudeTracking = true;
	/** Set when a point was skipped; the next distance is then measured from the last stored point */
	private boolean climbing = false;

	/** Reused buffer for pixel position updates */
	private final int[] scratchPos = new int[2];
	
	TrackRecorder (Track tracker) {
		// The corners start at opposite extremes, north-west at latitude -89 and south-east at 89,
		// and hashCode treats a north-west latitude still at -89 as an unset box.
		northWest = new TrackPoint (new Coordinate ("-89:00:00", "179:00:00"), null, null);
		southEast = new TrackPoint (new Coordinate ("89:00:00", "-179:00:00"), null, null);		
		this.tracker = tracker;
	}
	
	/** Re-adds the track's named waypoints with rebuilt details. */
	private void mirrorNavPoints (Track track) {
		PoiSelection selection = new PoiSelection ();
		track.collectPointsFiltered (selection, PointFilter.DENY, null);
		
		ObjectList<NavTrackPoint> list = new ObjectList<NavTrackPoint> ();
		for (Iterator it = selection.getPois ().iterator (); it.hasNext ();) {
			MapObject p = (Poi) it.next ();
			if (p.getCategory () == PoiCatalog.getInstance ().waypointNamed.getId ()) {
				if (p instanceof NavTrackPoint) {
					list.append ((NavTrackPoint) p);	
				}
			}
		}
		
		for (Iterator it = list.iterator (); it.hasNext ();) {
			Poi p = (NavTrackPoint) it.next ();
			try {
				// Each point's details become the entry after its details' root point before the
				// point is re-added; a failure is logged and the loop goes on.
				p.setDetails (p.getDetails ().getRootPoint ().getNext ());
				track.addEntry (p);
			} catch (Exception e) { Log2.printError ("mirrorNavPoint " + p + " failed!", e); }
		}
	}

	/** Reverses the point order and mirrors times and distances so that the track runs backwards. */
	private void reverseTimes (ObjectList<TrackPoint> points) {
		int count = points.size ();
		Object[] arr = points.backingArray ();		
		
		// Times and distances mirror around the ends: with total distance 1000 and times 10 to 50,
		// a point at 200 and 20 becomes 800 and 40. Start and end are read before the list is
		// reversed.
		int totalDistance = (int) tracker.stats.getTotalDistance ();
		long start = ((TrackPoint) arr[0]).time;
		long end = ((TrackPoint) arr[count - 1]).time;
		
		points.reverse ();		
		for (int i = 0; i < count; i++) {
			TrackPoint p = (TrackPoint) arr[i];
			p.distance = totalDistance - p.distance;
			p.time = (end - p.time) + start;
		}
	}
		
	/** Swaps neighbouring points in turn, exchanging their extras and times. */
	private void reverseOrder (ObjectList<TrackPoint> points) {
		int count = points.size (); 
		Object[] arr = points.backingArray (); 
		// Swapping both the objects and their extras and times keeps extras and times at their
		// positions while the objects move left by one: A,B,C carrying a,b,c becomes B,C,A
		// carrying a,b,c.
		for (int n = 0; n < count - 1; n++) {
			TrackPoint curr = (TrackPoint) arr[n];
			TrackPoint next = (TrackPoint) arr[n + 1];
			TagList tmp = curr.extra;
			long time  = curr.time;
			curr.extra = next.extra;
			curr.time = next.time;
			next.extra = tmp;
			next.time = time;
			
			arr[n] = next;
			arr[n + 1] = curr;
		}		
	}

	private void flipAltitudes (ObjectList<ProfilePoint> points) {
		int count = points.size ();
		Object[] arr = points.backingArray ();		
				
		// Profile distances mirror the same way, so 200 of 1000 becomes 800; altitudes stay as
		// they are.
		int f = (int) tracker.stats.getTotalDistance ();
		points.reverse ();
		for (int i = 0; i < count; i++) {
			ProfilePoint p = (ProfilePoint) arr[i];
			p.distance = f - p.distance;
		}		
	}
	
	/** Adds a point to the recording. Returns the last added point, or null if the point was rejected. */
	public TrackPoint addPoint (TrackPoint point, boolean touched) {
		Track track = tracker;
		String docUrl = track.path;
		String docName = tracker.getDisplayName (); 
		MapSource filter = track.mapSource;
		boolean merged = track.merged;
		
		// The first point of a recording raises lapCount to 1 and, unless it opens a track, yields
		// a Start/End marker pair labelled with the document name.
		if (lapCount == 0 && points.size () == 0) {
			lapCount++;
			if (point.isTrackStart () == false) {
				endMarker = new TrackPoint (point, StringTable.end + " " + docName, docUrl);
				startMarker = new TrackPoint (point, StringTable.start + " " + docName + ";Start;", docUrl);
				
				// Needs the layer from setLayer; hiking and both bike activities set the start
				// marker's repeat count to the matching catalogue id.
				Terrain activity = Terrain.fromId (attributes.getInt ("activityType"));
				if (activity == Terrain.HIKE) {
					startMarker.getExtra ().setRepeatCount (PoiCatalog.getInstance ().hiking.getId ());
				} else if (activity == Terrain.ROAD_BIKE) {
					startMarker.getExtra ().setRepeatCount (PoiCatalog.getInstance ().cycling.getId ());
				} else if (activity == Terrain.MOUNTAIN_BIKE) {
					startMarker.getExtra ().setRepeatCount (PoiCatalog.getInstance ().mountainBiking.getId ());
				}
				
				markerPoints.append (startMarker);
				markerPoints.append (endMarker);
			}
		}
		
		// A point with extras is stored without the altitude and speed checks below, as a waypoint
		// if plain, otherwise as a track point.
		boolean isStop = point.extra != null;
		if (isStop) {			
			TrackUtils.updatePixelPosition (point, filter, scratchPos);
			
			int size = points.size ();
			if (point.isPlainPoint ()) {
				waypoints.append (point); 
			} else {
				// A segment start after at least two points, when the last point did not itself
				// start a segment, replaces the last marker with an End at the last stored point
				// and opens the next lap's Start/End pair.
				if (point.isSegmentStart () && lapCount > 0 && size > 1) {
					if (points.last ().isSegmentStart () == false) {
						markerPoints.removeLast (); 
						TrackPoint ep = new TrackPoint (points.last (), "End(" + lapCount + ")", docUrl);
						markerPoints.append (ep);					
						
						startMarker = new TrackPoint (point, "Start(" + (++lapCount) + ")", docUrl);
						endMarker = new TrackPoint (point, "End(" + lapCount + ")", docUrl);
						
						markerPoints.append (startMarker);
						markerPoints.append (endMarker);
					}
				} else if (point.isTrackStart ()) {
					TrackPoint last = points.last (); 
					String label = point.getLabel ();
					if (last != null && last.isTrackStart () == false) {
						markerPoints.last ().linkTo (last); 
					}
					startMarker = new TrackPoint (point, "Start(" + label + ")", docUrl);
					endMarker = new TrackPoint (point, "End(" + label + ")", docUrl);
					markerPoints.append (startMarker);
					markerPoints.append (endMarker);
				}
				points.append (point); 
				
				if (previousPoint != null) {
					point.distance = previousPoint.distance;
				}
				
				previousPoint = point; 
			}
		} else if (previousPoint != null) {
			// A point equal to the previous one is ignored, and the last added point is returned.
			if (point.differsFrom (previousPoint)) {
				float altitude = point.getAltitude ();
				if (altitude == 0 && tracker.getMetadata () != null) {
					altitude = tracker.getMetadata ().getElevation (point);
					point.setAltitude (altitude);
				}
				float prevEl = previousPoint.getAltitude ();
				
				float dist = (float) point.greatCircleDistance (previousPoint);
				
				float elDelta = altitude - prevEl; 
				float slope = Math.abs (elDelta / dist);
				
				long d = 0; 
				if (point.time > 0 && previousPoint.time > 0 && point.time != previousPoint.time) {
					d = point.time - previousPoint.time;
				}
				float dt = d;
				float speed = dt != 0 ? (dist / dt) : 0;
				
				// A still-missing altitude with a jump beyond 100 rejects the point; the 101st
				// rejection in a row makes it the new reference, though it is still not stored.
				if (altitude == 0 && (elDelta > 100 || elDelta < -100)) {					
					if (++rejectCount > 100) {
						previousPoint = point;
						rejectCount = 0;
					}
					return null;
				}
				rejectCount = 0;
				previousPoint = point;				
				
				// Unless merged, a point at or above tracker.batchSize speed is skipped, except
				// when it has no time and lies under 10000 away. previousPoint has already moved
				// on, so climbing makes the next kept point measure from the last stored one.
				if (merged == false && !(speed < tracker.batchSize) && (!(dist < 10000f) || point.time > 0)) {
					// skip this point; the next distance is measured from the last stored point
					climbing = true;
				} else {
					if (climbing) {
						climbing = false;
						
						dist = (float) point.greatCircleDistance (points.last ());
					}
					
					track.stats.addDistance (dist);
					
					// The mean covers the four earlier slopes plus 0.3 and is taken before this
					// slope is written: 0.1, 0.1, 0.2, 0.2 gives 0.45.
					float meanSlope = 0.3f + (slopeWindow[0] + slopeWindow[1] + slopeWindow[2] + slopeWindow[3]) / 4f;
					slopeWindow[sampleIndex++ % 4] = slope;
					/* only if altitude change is plausible in respect to distance */
					if (merged || elDelta < dist * 2) {
						// Descents always pass the check above, since only an elDelta of at least
						// twice the distance fails it.
						track.stats.initAltitude (prevEl); 
						
						if (profile.size () == 0) {
							profile.append (new ProfilePoint (track.stats.cumulativeDistance, altitude));
						}
						
						/* only if slope is consistent with the recent mean slope */
						if (merged || sampleIndex > 4 && altitude > 1 && meanSlope < 2 && slope < meanSlope && slope >= 0) {
							// Unless merged, this runs only from the fifth slope sample on, above
							// altitude 1, with a mean under 2 and the slope below it. Drift builds
							// until it passes 4 either way, so steps of 1.5 add a profile sample
							// on the third step.
							if (altitudeTracking) {
								altitudeDrift += elDelta;
								if (altitudeDrift > 4f || altitudeDrift < -4f) {
									altitudeDrift = 0;
									profile.append (new ProfilePoint (track.stats.cumulativeDistance, altitude));
									tracker.stats.update (altitude, point);					
								}
							}
							// minAltitude below zero is treated as unset.
							if (minAltitude < 0 || minAltitude > altitude) {
								minAltitude = altitude; 					
								tracker.stats.lowestPoint = point;
							}
							if (maxAltitude < altitude) {
								maxAltitude = altitude; 					
								tracker.stats.highestPoint = point;
							}
						}
					}
					point.distance = (int) tracker.stats.cumulativeDistance;

					TrackUtils.updatePixelPosition (point, filter, scratchPos);
					
					// Touched points are stored without becoming lastAdded or triggering collinear
					// removal, so the return value stays at the previous untouched point.
					if (touched) { 
						points.append (point);
					} else {
						points.append (point);				
						lastAdded = point;
						
						// Collinear pruning runs only on tracks marked simplify with more than 300
						// parsed points; a removal marks the track changed.
						if (track.simplify && track.parsedCount > 300) {
							if (TrackUtils.removeCollinearPoint (points)) {
								track.changed = true;
							}
						}
					}
					TrackPoint p = points.last ();
					// endMarker and startMarker are always set together; the start marker takes
					// the first non-zero time seen.
					if (endMarker != null) {
						endMarker.linkTo (p); 
						if (startMarker.time == 0 && p.time != 0) {
							/* set start time */
							startMarker.time = p.time;
						}
					}
				}
			}
		} else {
			TrackUtils.updatePixelPosition (point, filter, scratchPos);
			points.append (point); 
			point.distance = (int) track.stats.cumulativeDistance;
			previousPoint = point; 
			lastAdded = point; 
			
			if (merged) {
				minAltitude = point.getAltitude ();
				maxAltitude = point.getAltitude ();
				TrackStats stats = track.stats;
				stats.lowestPoint = point;
				stats.highestPoint = point; 
			}	
		}
		return lastAdded;
	}

	protected void collectLayers (ElevationModel model) {
		if (points != null) { model.adjustElevations (points.retype ()); }
		if (waypoints != null) { model.adjustElevations (waypoints.retype ()); }
		if (markerPoints != null) { model.adjustElevations (markerPoints.retype ()); }
		if (simplified != null) { model.adjustElevations (simplified.retype ()); }
	}
	
	/** Sets all points to the altitude of the last point if the point count equals 'lastAdded'. */
	protected void fixCompleteLap (int lastAdded) {
		int count = points.size ();
		// With 5 points and lastAdded 5, all points take the fifth point's altitude; any other
		// count changes nothing.
		if (count == lastAdded) {
			float defaultElevation = points.last ().getAltitude ();
			for (int i = 0; i < count; i++) {
				points.elementAt (i).setAltitude (defaultElevation);
			}
		}
	}
	
	public ConfigTable getLayer () {
		return attributes;
	}

	/**
	 * marshalls decides whether waypoints are cleared; the profile is cleared only when altitude
	 * tracking comes out on.
	 */
	protected void reset (boolean marshalls) {
		lapCount = 0;
		rejectCount = 0;
		// A placeholder rather than null, so until a point without extras is stored, addPoint
		// returns it, except when rejecting an altitude.
		lastAdded = new TrackPoint (); 
		previousPoint = null;
		
		points = new ObjectList<TrackPoint> ();
		index = null; 		
		
		if (marshalls) {
			waypoints = new ObjectList<TrackPoint> ();
		}
		markerPoints = new ObjectList<TrackPoint> ();
		
		lastIndex = -1;

		altitudeTracking = tracker.history.size () <= 1;
		// 200000 lies above real altitudes, so the first checked altitude becomes the minimum;
		// with maxAltitude at 0, negative altitudes never become the maximum.
		minAltitude = 200000;  
		maxAltitude = 0;
		altitudeBase = 0;
		altitudeDrift = 0;
		
		slopeWindow = new float[4];
		sampleIndex = 0;

		points.clear (); 
		
		if (altitudeTracking) {
			profile.clear (); 
		}
	}

	/** Reverses recorded points, times, altitude profile and markers, and re-adds the nav points. */
	public void postProcess () {
		if (points != null && points.size () > 1) {
			reverseTimes (points); 
		}
		mirrorNavPoints (tracker); 
		
		if (profile != null && profile.size () > 1) {
			flipAltitudes (profile);
		}
		if (simplified != null && simplified.size () > 1) {
			reverseTimes (simplified); 
		}
		
		if (markerPoints != null && markerPoints.size () > 1) {
			reverseOrder (markerPoints);
		}		
	}

	@Override
	public int hashCode () {
		// The point count is XORed with the truncated product of four coordinates: the box
		// corners, or, while the box is unset, the first and last points. An empty recording with
		// an unset box hashes to 0.
		int hash = points.size ();
		Coordinate p1 = null, p2 = null; 
		if (northWest != null && southEast != null) {
			if (northWest.getLatitude () > -89) {
				p1 = northWest;
				p2 = southEast; 
			} 
		}
		if (p1 == null) {
			if (hash > 0) {
				p1 = (TrackPoint) points.elementAt (0);
				p2 = (TrackPoint) points.elementAt (hash - 1);
			}
		}
		if (p1 != null && p2 != null) {
			hash = hash ^ ((int) (p1.getLatitude () * p1.getLongitude () * 
							p2.getLatitude () * p2.getLongitude ()));
		}		
		return hash;
	}
	
	public void setLayer (ConfigTable layer) {
		this.attributes = layer;
	}
}
