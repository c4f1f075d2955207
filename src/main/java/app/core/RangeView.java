/*
 * Iterates a subset of an ObjectList described by index ranges, and passes iteration to
 * SegmentEnumerator. The constructor can merge the ranges first with Range.mergeAll. With no
 * ranges it covers the whole list. Otherwise it keeps only the ranges that overlap 0 to size - 1,
 * clamping their ends.
 */
package app.core;

import java.util.Iterator;

public class RangeView<T> implements Iterable<T> {
    public ObjectList<T> source;
    public IndexedList<Range> ranges;

    public RangeView(ObjectList<T> source, ObjectList<Range> ranges, boolean mergeRanges) {
        this.source = source;
        if (mergeRanges && ranges != null) {
            ranges = Range.mergeAll(ranges);
        }
        if (ranges == null || ranges.size() == 0) {
            ObjectList objectList = new ObjectList();
            // An empty source gives the range 0 to -1.
            objectList.add(new Range(0, source.size() - 1));
            this.ranges = objectList;
            return;
        }
        // Ranges entirely outside the source are dropped, the rest are clamped to it.
        int lastIndex = source.size() - 1;
        ObjectList objectList2 = new ObjectList(1);
        Iterator<Range> it = ranges.iterator();
        while (it.hasNext()) {
            Range range = it.next();
            int start = range.start;
            if (start <= lastIndex) {
                int end = range.end;
                if (end >= 0) {
                    if (start < 0) {
                        // Clamping changes the caller's Range objects directly. For example, with
                        // a list of size 5, (-2, 8) becomes (0, 4), and (6, 9) is dropped.
                        range.start = 0;
                    }
                    if (end > lastIndex) {
                        range.end = lastIndex;
                    }
                    objectList2.add(range);
                }
            }
        }
        this.ranges = objectList2;
    }

    @Override
    public Iterator<T> iterator() {
        return new SegmentEnumerator(this);
    }
}
