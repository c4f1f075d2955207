package app.core;

/**
 * A lightweight mutable pair of integer positions representing a contiguous span.
 *
 * Ranges closer than 20 units are treated as adjacent by {@link #mergeInto} and {@link #extend}.
 **/
public final class Range {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Start position. **/
    public int start;
    /** End position. **/
    public int end;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Range(int start2) {
        start = start2;
        end = start2;
    }

    public Range(int firstPosition, int lastPosition) {
        start = firstPosition;
        end = lastPosition;
    }

    /**
     * Attempts to merge {@code prev} and {@code next}, storing the result into {@code out}.
     *
     * The ranges are merged if {@code next.start} is at most 20 above {@code prev.end}. Then {@code out} is set to the
     * smaller start and the larger end of both and {@code true} is returned; otherwise {@code out} is left unchanged
     * and {@code false} is returned.
     *
     * @return {@code true} if the ranges were merged
     */
    public static boolean mergeInto(Range prev, Range next, Range out) {
        // Only the gap after prev is checked. Callers must pass prev with the smaller start, which
        // mergeAll guarantees by sorting first.
        if (next.start <= prev.end + 20) {
            out.start = Math.min(prev.start, next.start);
            out.end = Math.max(prev.end, next.end);
            return true;
        }
        return false;
    }

    /**
     * Sorts {@code all} by start, then folds adjacent ranges together using {@link #mergeInto}, nulling the absorbed
     * slot and compacting the list afterward.
     */
    public static ObjectList<Range> mergeAll(ObjectList<Range> all) {
        if (all.size() == 0) {
            return all;
        }

        all.sort(new Comparison() {

            @Override

            public int compare(Object first, Object second) {
                Range f = (Range)first;
                Range s = (Range)second;
                // Subtracting the starts can overflow for starts of opposite sign and extreme
                // magnitude.
                return f.start - s.start;
            }
        });

        int i = 1;
        int len = all.size();
        Range prev = all.elementAt(0);

        while (i < len) {
            Range next = all.elementAt(i);
            // The merge writes back into prev, so a chain like 0-10, 25-30, 45-50 collapses into a
            // single 0-50 range.
            if (mergeInto(prev, next, prev)) {
                // Since we changed the previous array element in place, it will
                // reflect the new end value
                all.setAt(null, i);
            }
            else {
                prev = next;
            }
            i++;
        }
        // compact() removes the nulled slots left by absorbed ranges; the same list is modified
        // and returned.
        all.compact();

        return all;
    }

    /**
     * Extends this range to include {@code value} if it lies outside but within 20 units of the current boundary.
     *
     * @return {@code true} if the range was extended
     */
    public boolean extend(int value) {
        int END_PAD = 20;
        int START_PAD = 20;
        // The end is checked first. A value up to 20 past end is absorbed: with end 100, 120
        // extends the range but 121 does not.
        if (value > end && value <= end + END_PAD) {
            end = value;
            return true;
        }
        else if (value < start && value >= start - START_PAD) {
            start = value;
            return true;
        }
        return false;
    }

    @Override

    public String toString() {
        return "Range(" + start + "-" + end + ") diff " + (end - start);
    }
}
