package app.core;

import app.settings.SteppedRange;

/**
 * Describes the set of selectable values for a settings or form item, together with validation and formatting logic.
 *
 * Concrete implementations ({@link RangeValueOptions}, {@link ArrayValueOptions}) supply the actual value list.
 * {@link #parseValue} converts a stored string to an index, and {@link #formatValue} turns an index into a display
 * string.
 **/
public abstract class ValueOptions {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Last validation error message, or null. **/
    private String error;
    /** Unit with a leading space, appended to value strings; set by {@link #withUnit}. Empty by default. **/
    protected String suffix = "";
    /** Unit label, passed on by {@link #getRange} implementations. Empty by default. **/
    protected String unit = "";

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Returns the array of selectable value strings; may be {@code null}. **/
    public abstract String[] getValues();

    /**
     * Returns a {@link app.settings.SteppedRange} for implementations that describe a numeric range, or {@code null}
     * otherwise.
     */
    public SteppedRange getRange() {
        return null;
    }

    /** Returns {@code true} when {@link #getValues()} returns a non-null, non-empty array. **/
    public boolean hasValues() {
        // getValues() is called twice, so a subclass that builds the array each time builds it
        // twice.
        return getValues() != null && getValues().length > 0;
    }

    /**
     * Formats {@code value} as a display string.
     *
     * The base implementation returns the integer as a plain decimal string. Subclasses (e.g.
     * {@link RangeValueOptions}) override this to return the matching value string.
     *
     * @param value zero-based index into {@link #getValues()}
     * @return formatted string representation
     */
    public String formatValue(int value) {
        return "" + value;
    }

    /** Records the last validation error. **/
    protected void setError(String errorMsg) {
        error = errorMsg;
    }

    /**
     * Sets the unit label and derives the suffix as {@code " " + unit}.
     *
     * @param unit short unit string
     * @return {@code this}, for chained configuration
     */
    public ValueOptions withUnit(String unit) {
        this.unit = unit;
        // With an empty unit the suffix becomes a single space, and parseValue then appends that
        // space to every input.
        this.suffix = " " + unit;
        return this;
    }

    /**
     * Returns {@code true} when {@code value} is acceptable according to the subclass validation rules; on rejection
     * an error may be recorded via {@link #setError}.
     */
    public abstract boolean isValid(String value);

    /**
     * Converts a stored value string to a zero-based index into {@link #getValues()}.
     *
     * The suffix is appended before comparison if it is missing. If no value matches, the string (with suffix) is
     * parsed with {@link Integer#parseInt}; 0 is returned if that fails.
     *
     * @param s stored value string, optionally lacking the unit suffix
     * @return zero-based index, or 0 if {@code s} is not recognised
     */
    public int parseValue(String s) {
        // A null s throws here, and an empty suffix always matches. Because the suffix is added
        // before the numeric fallback, parseInt only succeeds when the suffix is empty.
        if (!s.endsWith(suffix)) {
            s += suffix;
        }
        String[] values = getValues();
        // A null values array throws here, even though getValues allows null.
        for (int i = 0; i < values.length; i++) {
            if (s.equalsIgnoreCase(values[i]))
                return i;
        }
        try {
            // This returns the parsed number itself, not an index, so it may be outside the bounds
            // of getValues().
            return Integer.parseInt(s);
        }
        catch (Exception e) {
            // Let's just return 0
            return 0;
        }
    }
}
