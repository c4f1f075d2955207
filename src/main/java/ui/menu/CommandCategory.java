package ui.menu;

import shared.onyx.lang.StringTable;

/**
 * Category of a command, identified by a code.
 */
public class CommandCategory {

	/**
	 * Codes must stay unique, because equals and hashCode rely on the code alone.
	 */
	public final static CommandCategory NORMAL = new CommandCategory(0, StringTable.notVisible);

	public final static CommandCategory FULLSCREEN = new CommandCategory(1, StringTable.left);

	public final static CommandCategory COMPACT = new CommandCategory(2, StringTable.right);

	/** All possible values. */
	public final static CommandCategory[] VALUES = { NORMAL, FULLSCREEN, COMPACT };

	private int code;

	/** Display label. */
	private String label;

	/**
	 * Create a category object.
	 * 
	 * @param code
	 *            Static enumeration constant.
	 * @param label
	 *            Exposed display string for the category code.
	 */
	private CommandCategory(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find the static object instance by code.
	 */
	public static CommandCategory fromCode(int code) {
		// Linear search; VALUES has only three entries.
		for (CommandCategory next : VALUES) {
			if (next.getCode() == code) {
				return next;
			}
		}
		// Returned for any code that is not in VALUES.
		return null;
	}

	/** @return The unique code for the category. */
	public int getCode() {
		return code;
	}

	@Override
	public boolean equals(Object second) {
		// Equality rests on the code alone, so the label plays no part.
		return second instanceof CommandCategory && getCode() == ((CommandCategory) second).getCode();
	}

	@Override
	public int hashCode() {
		return getCode();
	}

	@Override
	public String toString() {
		// Returns the display label, not the code.
		return label;
	}
}
