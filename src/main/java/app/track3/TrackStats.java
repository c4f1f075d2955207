/*
 * Accumulates statistics for one track as points arrive, and computes others on demand from its
 * point list. add is called with each point before it is appended, so the track's last point is
 * its predecessor, and it commits the distance and altitude change through addDistance and update.
 * updateClimb records the step to a candidate point without committing it, and distance,
 * getAltitudeGain and getAltitudeLoss add that pending part to the totals. Duration and maximum
 * speed are computed once and cached, and locate caches its result on the track.
 */
package app.track3;

import app.core.MathUtil;
import app.core.ObjectList;
import app.filter.AverageFilter;
import app.geo2.Coordinate;

public class TrackStats {
	public TrackPoint lowestPoint;
	public TrackPoint highestPoint;

	/**
	 * Milliseconds of completed ascent and descent phases; the running phase is held in
	 * ascentDelta or descentDelta.
	 */
	public long ascentMillis;
	public long descentMillis;

	private long ascentDelta;
	private long descentDelta;
	/**
	 * Epoch seconds of the latest time counted in the duration, starting at the track's creation
	 * time; getDuration measures time since a stop from it.
	 */
	private long lastTimestamp;

	public float ascent;
	public float descent;
	public float climbRate;
	public float sinkRate;

	public float cumulativeDistance;
	public float segmentDistance;
	public float lastAltitude;

	private int cachedDuration = -1;
	private TrackPoint ascentStart = null;
	private TrackPoint descentStart = null;
	private float cachedMaxSpeed;
	private final Track track;
	private TrackPoint lastRef;

	public TrackStats(Track trk) {
		this.track = trk;
		this.lastTimestamp = trk.getCreatedAt() / 1000L;
	}

	/**
	 * Returns the ascent up to targetDistance along the profile. The method sums positive
	 * climbs up to that distance and interpolates the last segment; a climb of 10 over 0 to 100
	 * with a target of 50 adds 5.
	 */
	public static int ascentUpToDistance(ObjectList<ProfilePoint> profiles, float targetDistance) {
		// The first pass compares the first point with itself, so a target at or before the first
		// point gives 0, and a target past the last point returns the full climb.
		int size = profiles.size();
		Object[] backing = profiles.backingArray();
		float total = 0;

		if (size > 0) {
			int index = 0;
			ProfilePoint previous = (ProfilePoint) backing[index];
			total = 0;
			float climbed = 0;
			for (; index < size; index++) {
				ProfilePoint point = (ProfilePoint) backing[index];
				float altDiff = point.altitude - previous.altitude;
				if (point.distance >= targetDistance) {
					// interpolate the ascent up to the target position
					if (altDiff > 0) {
						altDiff = altDiff / (point.distance - previous.distance) * (targetDistance - previous.distance);
					}
					total = altDiff > 0 ? climbed + altDiff : climbed;
					break;
				}

				if (altDiff > 0) {
					climbed += altDiff;
				}
				if (index == size - 1) {
					total = climbed;
				}
				previous = point;
			}
			ProfilePoint lastPoint = profiles.elementAt(size - 1);

		}
		return (int) total;
	}

	/**
	 * computes speed in km / h
	 */
	private static void computeSpeeds(ObjectList<TrackPoint> points, float[] speeds, int[] maxSpeed) {
		// Each speed spans step points, about 100 m, and a span longer than step*100 seconds falls
		// back to the next point; speeds[0] is never written and stays 0.
		int step = findStep(points);
		long gapSeconds = step * 100;
		Object[] list = points.backingArray();
		int maxLen = MathUtil.max(5, step);
		AverageFilter avgFilter = new AverageFilter(maxLen, 3);
		int size = points.size();
		float max = 0;
		int gapIndex = -1;
		for (int index = 1; index < size; index++) {
			// Near the end the far point is clamped to the last one, and a segment start found as
			// the far point is locked in the same way until p1 reaches it.
			int l2 = index + step;
			if (l2 >= size) {
				gapIndex = size - 1;
			}
			if (gapIndex >= 0) {
				l2 = gapIndex;
			}
			TrackPoint p1 = (TrackPoint) list[index];
			TrackPoint p2 = (TrackPoint) list[l2];
			// Reaching the locked point ends a stretch, and the smoothing restarts so speeds are
			// not averaged across a segment break.
			if (p1 == p2) {
				// p2 is invalid, recreate avg filter
				avgFilter = new AverageFilter(maxLen, 3);
				gapIndex = -1;
				continue;
			}

			if (gapIndex == -1 && p2.isSegmentStart()) {
				gapIndex = l2;
			}

			long timeDiff = (p2.getTimeMillis() - p1.getTimeMillis()) / 1000L;
			if (gapIndex == -1 && timeDiff > gapSeconds) {
				p2 = (TrackPoint) list[index + 1];
				timeDiff = (p2.getTimeMillis() - p1.getTimeMillis()) / 1000;
			}

			float speed = 0;
			int distMeters = p2.distance - p1.distance;
			// Meters per second times 3.6 gives km/h, so 50 m in 10 s gives 18 km/h.
			if (timeDiff >= 1) {
				// *3600/1000
				speed = ((float) distMeters / (float) timeDiff) * 3.6f;
			}
			speed = avgFilter.filter(speed, 1);
			if (speed > max) {
				max = speed;
			}
			if (speeds != null) {
				speeds[index] = speed;
			}
		}
		// Stored in tenths of km/h, so 18.0 becomes 180.
		maxSpeed[0] = (int) (max * 10);
	}

	private static int findStep(ObjectList<TrackPoint> points) {
		// Returns how many indices after point 1 first span 100 m within the first 20 points. With
		// points every 10 m, point 11 is the first to lie 100 m past point 1, giving 10; otherwise
		// the result is 3.
		int max = MathUtil.min(20, points.size());
		int distanceStep = 100;
		if (points.size() >= 3) {
			TrackPoint p1 = points.elementAt(1);
			for (int i = 2; i < max; i++) {
				TrackPoint p2 = points.elementAt(i);
				if (p2.distance - p1.distance >= distanceStep) {
					return i - 1;
				}
			}
		}
		return 3;
	}

	private TrackPoint currentPoint(Coordinate position) {
		// An anchor point wins; otherwise the snap index is used, or, when that is -1, the nearest
		// point, which is also saved as the track's last index.
		TrackPoint startPoint = track.getAnchor();
		if (startPoint != null) {
			return startPoint;
		}
		ObjectList<TrackPoint> points = track.getActivePoints();
		int index = track.getSnapIndex();
		if (index == -1) {
			index = TrackUtils.findNearestIndex(position, points);
			track.model.lastIndex = index;
		}
		if (index != -1 && points != null && points.size() > index) {
			startPoint = points.elementAt(index);
			index++;
			// listIndex is set one past the found index, so getPosition reads the following point
			// from it.
			startPoint.listIndex = index;
		}
		return startPoint;
	}

	public static float[] heartRatesOf(ObjectList<TrackPoint> points) {
		float[] speeds = new float[points.size()];
		int index = 0;
		for (TrackPoint pt : points) {
			speeds[index++] = pt.cadence;
		}
		return speeds;
	}

	public static float[] speedArray(ObjectList<TrackPoint> points) {
		float[] speeds = new float[points.size()];
		computeSpeeds(points, speeds, new int[1]);
		return speeds;
	}

	/**
	 * Rising time counts as ascent and everything else as
	 * descent; each phase's time accumulates into its total only when the next phase starts.
	 */
	public void update(float altitude, TrackPoint point) {
		climbRate = 0.0f;
		sinkRate = 0.0f;
		float altDiff = altitude - lastAltitude;
		lastAltitude = altitude;

		if (altDiff > 0) {
			ascent += altDiff;
			// The phase starts at the track's last point, since add runs before appending; a
			// segment start is not used, so the gap between segments is not timed.
			if (ascentStart == null) {
				// Ascent started now
				ascentStart = track.model.points.last();
				if (ascentStart != null && ascentStart.isSegmentStart()) {
					ascentStart = null;
				}
				descentStart = null;
			}
			if (ascentStart == null || point == null) {
				// no starttime for duration calculation
				return;
			}
			// The first call of a new phase only adds the previous ascent's pending time and
			// records the phase, and later calls measure from the phase start. A phase starting at
			// 100 s with calls at 110 s and 120 s leaves ascentDelta at 20 s.
			if (lastRef == ascentStart) {
				ascentDelta = point.getTimeMillis() - ascentStart.getTimeMillis();
			} else {
				ascentMillis += ascentDelta;
				ascentDelta = 0;
				lastRef = ascentStart;
			}
		} else {
			descent += altDiff * -1.0f;
			if (descentStart == null && point != null) {
				// Descent started now
				descentStart = track.model.points.last();
				if (descentStart != null && descentStart.isSegmentStart()) {
					// break between segments. Do not count this pause
					descentStart = null;
				}
				ascentStart = null;
			}
			if (descentStart == null) {
				// no starttime for duration calculation
				return;
			}
			if (lastRef == descentStart) {
				descentDelta = point.getTimeMillis() - descentStart.getTimeMillis();
			} else {
				descentMillis += descentDelta;
				descentDelta = 0;
				lastRef = descentStart;
			}
		}
	}

	public void addDistance(float len) {
		segmentDistance = 0;
		cumulativeDistance += len;
	}

	public void updateClimb(Coordinate nc) {
		Coordinate last = track.model.points.last();
		if (last != null) {
			// A lastAltitude of 0 is treated as unset and gives no climb or sink.
			float altDiff = lastAltitude != 0 ? nc.getAltitude() - lastAltitude : 0;
			float distance = (float) nc.greatCircleDistance(last);
			if (altDiff > 0) {
				climbRate = altDiff;
				sinkRate = 0;
			} else {
				climbRate = 0;
				sinkRate = altDiff * -1.0f;
			}

			segmentDistance = distance;
		}
	}

	public float getMaxSpeed() {
		// A cached 0 cannot be told apart from not computed, so a track whose maximum is 0
		// recomputes on every call.
		if (cachedMaxSpeed != 0) {
			return cachedMaxSpeed;
		}
		int[] maxSpeed = new int[1];
		computeSpeeds(track.model.points, null, maxSpeed);
		cachedMaxSpeed = maxSpeed[0];
		return cachedMaxSpeed;
	}

	public float getAltitudeGain() {
		return ascent + climbRate;
	}

	/**
	 * Reads each point's cadence: the maximum when max is set, otherwise the mean over positive
	 * values, or 0 if there are none.
	 */
	public float getHeartRate(boolean max) {
		float totalSpeed = 0f;
		if (max) {
			for (TrackPoint pt : track.model.points) {
				totalSpeed = Math.max((float) pt.cadence, totalSpeed);
			}
		} else {
			int count = 0;
			for (TrackPoint pt : track.model.points) {
				int speed = pt.cadence;
				if (speed > 0) {
					count++;
					totalSpeed += (float) speed;
				}
			}
			if (count > 0) {
				totalSpeed /= count;
			}
		}
		return totalSpeed;
	}

	public float distance() {
		return cumulativeDistance + segmentDistance;
	}

	public float getAltitudeLoss() {
		return descent + sinkRate;
	}

	public float getAscent() {
		return ascent;
	}

	public int computeEnergy(PositionSink positionSink) {
		// Feeds points with a nonzero time to the sink in list order, then returns the sink's
		// energy.
		for (int i = 0; i < track.getPointCount(); i++) {
			TrackPoint pt = track.getPoint(i);
			if (pt != null) {
				long time = pt.getTimeMillis();
				if (time != 0) {
					positionSink.addPoint(time, pt);
				}
			}
		}
		return positionSink.getEnergy();
	}

	public long getDuration() {
		if (cachedDuration < 0) {
			long timeDiff = 0;
			if (track.getPointCount() <= 1) {
				cachedDuration = 0;
			} else {
				// With laps, marker points are taken in pairs (0,1), (2,3) and so on; each pair
				// with positive, increasing times adds its span, and an odd last marker is
				// ignored. Markers at 100, 160, 200 and 230 s give 60 + 30 = 90 s.
				if (track.model.lapCount >= 1) {
					ObjectList<TrackPoint> all = track.model.markerPoints;
					int index = 0;
					int endIndex = all.size();
					Object[] trackPoints = track.model.markerPoints.backingArray();
					timeDiff = 0;
					while (index + 1 < endIndex) {
						TrackPoint prevPoint = (TrackPoint) trackPoints[index];
						TrackPoint endPoint = (TrackPoint) trackPoints[index + 1];
						long tFrom = endPoint.time;
						long tTo = prevPoint.time;
						if (tFrom > tTo && tFrom > 0 && tTo > 0) {
							timeDiff += (tFrom - tTo);
							lastTimestamp = tFrom;
						}
						index += 2;
					}
				} else {
					TrackPoint end = track.getPoint(track.getPointCount() - 1);
					TrackPoint start = track.getPoint(0);
					timeDiff = end.time - start.time;
					if (timeDiff < 0) {
						timeDiff = 0;
					}
					lastTimestamp = end.time;
				}
			}
			cachedDuration = (int) (timeDiff);
		}
		// While stopped, adds the seconds from lastTimestamp to the pause time, or to now when
		// none is set, and subtracts the track's getDuration value; this part is recomputed on
		// each call.
		if (track.isStopped()) {
			long pausedAt = track.getPausedAt() / 1000l;
			pausedAt = pausedAt > 0 ? pausedAt : System.currentTimeMillis() / 1000l;
			long sinceStop = pausedAt - lastTimestamp;
			return (cachedDuration + sinceStop) - track.getDuration();
		}
		return cachedDuration;
	}

	public long getAscentTime() {
		// Includes the running phase's delta, which update has not yet added to the total.
		return (ascentMillis + ascentDelta) / 1000L;
	}

	public long getDescentTime() {
		return (descentMillis + descentDelta) / 1000L;
	}

	public float getTotalDistance() {
		return cumulativeDistance;
	}

	public int getDistanceAt(Coordinate c) {
		TrackPoint pt = locate(c);
		return pt != null ? pt.distance : 0;
	}

	public TrackPoint locate(Coordinate position) {
		TrackPoint pt = null;
		// The cached point is reused only when the position is the cached origin; any other
		// position is recomputed.
		if (track.firstPoint != null && track.origin != null && !track.origin.differsFrom(position)) {
			return track.firstPoint;
		}
		pt = currentPoint(position);
		// Stores the result and position on the track; a null result is stored too but never
		// reused, because the cache check requires a point.
		track.firstPoint = pt;
		track.origin = position;
		return pt;
	}

	/**
	 * Returns {distance of the located point, seconds since the first active point}, or null when
	 * no point is found; the distance is interpolated only when the located point lies more than
	 * 20 m beyond the point at listIndex.
	 */
	public int[] getPosition(Coordinate c) {
		TrackPoint pt = locate(c);
		if (pt != null) {
			ObjectList<TrackPoint> points = track.getActivePoints();
			TrackPoint ltp = points.elementAt(0);
			int distance = pt.distance;
			int listPoint = (int) pt.listIndex;
			if (listPoint >= 0 && listPoint < points.size()) {
				TrackPoint nextPoint = points.elementAt(listPoint);
				int gapSize = pt.distance - nextPoint.distance;
				if (gapSize > 20L) {
					distance = (int) (gapSize * (pt.listIndex - listPoint)) + nextPoint.distance;
				}
			}

			if (ltp != null) {
				return new int[] { distance, (int) ((pt.getTimeMillis() - ltp.getTimeMillis()) / 1000) };
			}
		}
		return null;
	}

	public float speed(boolean maxSpeed) {
		if (maxSpeed) {
			return getMaxSpeed();
		} else {
			// Using 36 instead of 3.6 gives tenths of km/h, matching getMaxSpeed: 1000 m in 100 s
			// gives 360.
			return getDuration() > 0 ? 36f * (getTotalDistance() / getDuration()) : 0;
		}
	}

	/**
	 * Counts a point read from a file before it is appended to the track's points: the distance
	 * from the last point so far and the altitude change.
	 */
	public void add(TrackPoint point) {
		TrackPoint last = track.model.points.last();
		if (last != null) {
			addDistance((float) point.greatCircleDistance(last));
			update(point.getAltitude(), point);
		} else {
			initAltitude(point.getAltitude());
		}
		// The point's distance from start is the running total truncated to an int.
		point.distance = (int) cumulativeDistance;
	}

	public void initAltitude(float alt) {
		if (lastAltitude == 0) {
			lastAltitude = alt;
		}
	}
}
