/*
 * Orders groups by the name of their NamedItem key, descending: the second name is compared to the
 * first, so "b" sorts before "a".
 */
package sorting;

import app.core.Comparison;
import app.core.Group;

class EntryComparator<T> implements Comparison {
	@Override
	public int compare(final Object s, final Object b) {
		final Group a = (Group) s;
		final NamedItem first = (NamedItem) a.key;

		final Group b2 = (Group) b;
		final NamedItem second = (NamedItem) b2.key;
		return second.getName().compareTo(first.getName());
	}
}
