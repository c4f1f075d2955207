package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the source items of a RangeView whose indices lie inside its ranges, range by range
 * and in ascending index order within each range. Both ends of a range are included.
 */
class SegmentEnumerator<T> implements Iterator<T> {
    private final RangeView<T> view;
    /** Index of the range being read. */
    private int rangeIndex;
    /** Next source index to return. */
    private int index;

    public SegmentEnumerator(RangeView<T> view) {
        this.view = view;
        this.rangeIndex = 0;
        this.index = view.ranges.size() > 0 ? view.ranges.elementAt(0).start : 0;
    }

    @Override
    public boolean hasNext() {
        // Skips the ranges that are used up; an empty range such as 0..-1 yields nothing.
        while (rangeIndex < view.ranges.size()) {
            if (index <= view.ranges.elementAt(rangeIndex).end) {
                return true;
            }
            rangeIndex++;
            if (rangeIndex < view.ranges.size()) {
                index = view.ranges.elementAt(rangeIndex).start;
            }
        }
        return false;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return view.source.elementAt(index++);
    }
}
