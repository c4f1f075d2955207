package app.ui4;

/**
 * Property keys under which choices made on the recording screens are remembered.
 */
public final class Defaults {
	/**
	 * Activity type last chosen for a new recording; the diary keeps its own under "diary.activity".
	 */
	public static final String HINT = "record.activity";
}
