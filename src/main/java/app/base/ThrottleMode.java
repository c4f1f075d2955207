package app.base;

/**
 * ThrottleMode types
 */
public final class ThrottleMode {

	/**
	 * Run as soon the function is called, during the interval the function is called again nothing happens.
	 */
	public static ThrottleMode ALWAYS_LEADING = new ThrottleMode(true, false);

	/**
	 * Do run the function at the end of the interval. This mode is usefull if some operations should not be done to often.
	 */
	public static ThrottleMode ALWAYS_TRAILING = new ThrottleMode(false, true);

	/**
	 * Run as soon the function is called; calls during the interval are run once at the end of the interval.
	 */
	public static ThrottleMode LEADING_AND_TRAILING = new ThrottleMode(true, true);

	// -------------------------------------------------------------------------
	// Konstruktor
	// -------------------------------------------------------------------------
	
	private ThrottleMode(boolean leading, boolean trailing) {
		// Instances are only the three constants, so modes can be compared by reference.
		this.leading = leading;
		this.trailing = trailing;
	}

	// -------------------------------------------------------------------------
	// Getter
	// -------------------------------------------------------------------------
	
	public boolean isLeading() {
		// True when the first call of an interval runs at once.
		return leading;
	}

	/**
	 * True when calls inside an interval lead to one deferred run with the newest runnable at the
	 * interval's end.
	 */
	public boolean isTrailing() {
		return trailing;
	}

	// -------------------------------------------------------------------------
	// Attribute
	// -------------------------------------------------------------------------
	
	private boolean leading;
	private boolean trailing;
}
