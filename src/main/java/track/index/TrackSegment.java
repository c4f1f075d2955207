package track.index;

import app.core.ObjectList;
import app.core.Range;

/**
 * Collects the indices of the track points that touched one grid cell as a list of ranges, and
 * tries to grow an existing range before it starts a new one.
 */
final class TrackSegment {

    private ObjectList<app.core.Range> entries;
    /**
     * Index of the range that last accepted a point; the next search in addPoint starts there.
     */
    private int cursor;
    private long segmentId;

    public TrackSegment(long segmentId) {
        this.entries = new ObjectList<app.core.Range>(2);
        this.cursor = 0;
        this.segmentId = segmentId;
    }

    public void addPoint(int index) {
        ObjectList<Range> e = entries;
        int max = e.size();
        int cursor = this.cursor;
        // Attempt to extend existing entries
        for (int i = 0; i<max; i++) {
            // Visits the ranges circularly from cursor: with 3 ranges and cursor 2 the order is 2,
            // 0, 1. With no ranges max is 0, so the loop never runs and no modulo by zero happens.
            int i2 = (cursor + i) % max;
            Range r = e.elementAt(i2);
            if (r.extend(index)) {
                this.cursor = i2;
                return;
            }
        }
        // Add new entry
        entries.add(new Range(index));
    }

    public long getSegmentId() {
        return segmentId;
    }

    public ObjectList<app.core.Range> getEntries() {
        return this.entries;
    }

    // ===== OVERRIDDEN METHODS =====

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (Range r : entries) {
            if (buf.length()>0) {
                buf.append(" ");
            }
            buf.append(r);
        }
        // Rendered as "Seg(id)" followed by the ranges, separated by spaces.
        return "Seg(" + segmentId +") " + buf;
    }

}
