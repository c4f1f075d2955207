/*
 * Copies a source track's points, and optionally its waypoints, into a destination track as
 * LinkedPoint objects that remember their source. The same copies can later be found and removed
 * again by that source.
 */
package app.track3;

import app.core.ObjectList;

public class LinkedPoint extends TrackPoint {

	/**
	 * Source track of this copy; removeLinked matches it by reference with ==.
	 */
	public Track track;

	public LinkedPoint(Track cpy, TrackPoint tp) {
		super(tp, null, null);
		// The delegate constructor gets null details, which leaves the tags empty, so the source
		// point's TagList object is assigned here and shared rather than parsed again.
		this.extra = tp.extra;
		this.track = cpy;
	}

	public static void copyPoints(Track dst, Track src, boolean append, boolean copyWptToo) {
		int nSrc = src.getPointCount();
		int nDst = dst.getPointCount();
		// All copied points get one timestamp: the destination's last point time when appending,
		// its first point time otherwise, or the current epoch seconds when it has no points.
		long timestamp = nDst > 0 ? dst.getPoint(append ? dst.getPointCount() - 1 : 0).time : System.currentTimeMillis() / 1000L;
		for (int i = 0; i < nSrc; i++) {
			LinkedPoint linkedPoint = new LinkedPoint(src, src.getPoint(i));
			linkedPoint.time = timestamp;
			if (append) {
				dst.appendPoint(linkedPoint);
			} else {
				dst.setPointAt(linkedPoint, 0);
			}
		}

		if (copyWptToo) {
			for (int i = 0, l = src.getWaypointCount(); i < l; i++) {
				LinkedPoint linkedPoint = new LinkedPoint(src, src.getWaypoint(i));
				dst.model.waypoints.add(linkedPoint);
			}
		}
	}

	public static int removeLinkedPoints(Track dst, Track src) {
		if (dst.model.points.size() == 0) {
			return 0;
		}

		int deletedPt = removeLinked(dst.model.points, src);
		int deletedWpt = removeLinked(dst.model.waypoints, src);
		return deletedPt + deletedWpt;
	}

	private static int removeLinked(ObjectList<TrackPoint> v, Track linkedTrack) {
		int end = v.size() - 1, start = -1;
		if (end < 0) {
			return 0;
		}

		// Scans backward for the run of matching points nearest the end. For [a, L, L, b, L],
		// start becomes 4, then b sets end back to 4, so only the final L is removed.
		for (; end >= 0; end--) {
			Object o = v.elementAt(end);
			if (o instanceof LinkedPoint && ((LinkedPoint) o).track == linkedTrack) {
				if (start < 0)
					start = end;
				continue;
			}
			if (start >= 0) {
				end++;
				break;
			}
		}
		if (end < 0) {
			end = 0;
		}

		if (start < 0) { // Nothing found
			return 0;
		}
		int count = start - end + 1;
		v.removeRange(end, count);
		return count;
	}

	@Override
	public int hashCode() {
		return 0;
	}

}
