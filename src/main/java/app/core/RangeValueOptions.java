package app.core;

import app.settings.SteppedRange;
import shared.onyx.lang.StringTable;

/**
 * Value options for an integer range from min to max in fixed steps.
 **/
public class RangeValueOptions extends ValueOptions {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Lazily-computed label array built from {@link #min}, {@link #max}, and {@link #step}. **/
    private String[] cachedValues;
    private int min = 0;
    private int max = 0;
    private int step = 10;
    private boolean includeZero;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public RangeValueOptions() {
    }

    /**
     * @param includeZero when true and min is less than max, {@link #isValid} also accepts zero
     **/
    public RangeValueOptions(int min, int max, int step, boolean includeZero) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.includeZero = includeZero;
    }

    /**
     * Builds the list of display strings lazily on first call to {@link #getValues()}.
     *
     * Each string is formed as {@code String.valueOf(min + i * step) + suffix} for i in [0, count). An empty array is
     * returned when step == 0, when min equals max, or when more than 250 values would be built.
     */
    private String[] buildValues() {
        int range = max - min;

        if (step == 0) {
            // Performing a check to prevent divide by zero
            return new String[0];
        }

        // For 0..500 step 50 this gives 500 / 50 + 1 = 11 values. With max below min and a
        // positive step, the count drops to 0 or below, and an empty array is returned.
        int count = range / step + 1;

        if (count > 250 || count <= 0 || range == 0) {
            // Empty range, or too many values
            return new String[0];
        }
        String[] values = new String[count];

        int value = min;
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(value) + suffix;
            // Values build up from min by step, so a range that is not an exact multiple of step
            // stops short of max: 0..95 step 10 ends at 90.
            value += step;
        }

        return values;
    }

    public static RangeValueOptions of(int start, int end, int step) {
        return new RangeValueOptions(start, end, step, false);
    }

    @Override

    public String[] getValues() {
        // The cache is built once. Setting a unit with withUnit after the first call does not
        // change labels that are already built.
        if (cachedValues == null)
            cachedValues = buildValues();
        return cachedValues;
    }

    @Override

    public SteppedRange getRange() {
        // Performing a check to prevent divide by zero or mixed up start/ends
        if (step == 0 || max <= min)
            return null;

        return new SteppedRange(min, max, step, unit);
    }

    @Override

    public String formatValue(int value) {
        String val = null;

        if (hasValues() && value >= 0 && value < getValues().length) {
            val = getValues()[value];
            if (val.endsWith(suffix)) {
                // The unit suffix is stripped for display, so "50 m" is shown as "50".
                return val.substring(0, val.length() - suffix.length());
            }
        }
        return super.formatValue(value);
    }

    @Override

    public boolean isValid(String value) {
        try {
            int val = Integer.parseInt(value);

            // When min < max, values outside the range are rejected, except zero when includeZero is set.
            // Otherwise any integer is accepted.
            if (min < max) {
                // Zero is accepted here even when it lies outside min..max.
                if (includeZero && val == 0) {
                    return true;
                }

                if (val < min) {
                    setError(TextUtils2.fillTemplate(StringTable.invalidValueGreater, new String[] { value, "" + min }));
                    return false;
                }
                else if (val > max) {
                    setError(TextUtils2.fillTemplate(StringTable.invalidValueLess, new String[] { value, "" + max }));
                    return false;
                }
            }
            return true;
        }
        catch (Exception ex) {
            setError(TextUtils2.fillTemplate(StringTable.invalidValueOther, new String[] { value, ex.getMessage() }));
        }

        return false;
    }

    @Override

    public int parseValue(String value) {
        if (TextUtils2.isNullOrEmpty(value)) {
            return 0;
        }

        if (step == 0) {
            return 0;
        }

        // For a range of 0..500, stepped by 50, the values in display and their results would be
        //       original                  (value - min) / step
        // 0   (0 / 50) = 0                       = 0
        // 50  (50- 0) / 50) = 1            value = 1
        // 100 (100 - 0) / 50) = 2          value = 2
        try {
            // A value that still carries a unit suffix fails to parse here and yields 0.
            int range = Integer.valueOf(value);
            range -= min;

            // With min 0 and step 50, "75" gives 1.5, which rounds to 2. Values below min become
            // negative and are clamped to 0 below; values above max can give an index past the
            // end.
            value = String.valueOf(MathUtil.roundHalfAway(range / (double)step));
        }
        catch (Exception ex) {
            AppLog.logErrorLine("Value could not be converted to Integer '" + value + "'!");
            return 0;
        }

        int i = Integer.parseInt(value);
        if (i < 0)
            return 0;

        return i;
    }
}
