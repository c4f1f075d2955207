/*
 * Describes integer values of start plus index times step with an optional unit suffix, converting
 * between indexes, values and display text.
 */
package app.settings;

import app.core.TextUtils2;

public class SteppedRange {
    private int end;
    private int start;
    private int step;
    private String unit;

    public SteppedRange(int start, int end, int stepValue, String unit) {
        this.start = start;
        this.end = end;
        this.step = stepValue;
        this.unit = unit;
    }

    public String formatIndex(int index) {
        return format(valueAt(index));
    }

    public String format(int value) {
        return value + unitSuffix();
    }

    public int count() {
        // Integer division: 5 to 500 by 5 gives 99, the index of 500.
        return (end - start) / step;
    }

    public String unitSuffix() {
        return TextUtils2.isNullOrEmpty(unit) ? "" : " " + unit;
    }

    public int valueAt(int index) {
        return (index * step) + start;
    }

    public int indexOf(int value) {
        // Truncates toward zero, so with start 5 and step 5 the value 12 maps to index 1, that is
        // 10; a zero step throws ArithmeticException.
        return (value - start) / step;
    }
}
