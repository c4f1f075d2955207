/*
 * Pairs an identifying name with a display label. Equality and hashing use only the name, while
 * toString returns the label. NAME_ORDER sorts items by name, descending.
 */
package sorting;

import app.core.Comparison;

public class NamedItem {
	public static final Comparison NAME_ORDER = new Comparison() {
		@Override
		public int compare(final Object s, final Object b) {
			final NamedItem a = (NamedItem) s;
			final NamedItem second = (NamedItem) b;
			// Operands are reversed, so names "a" and "b" order b first.
			return second.getName().compareTo(a.getName());
		}
	};
	private String name;
	private String label;

	public NamedItem(final String name, final String label) {
		super();
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(final Object s) {
		if (!(s instanceof NamedItem)) {
			return false;
		}

		final NamedItem e = (NamedItem) s;
		// Items with the same name but different labels count as equal.
		return e.name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
