/*
 * Groups a list by a NamedItem key computed for each element, then passes each key and its items
 * to a consumer, once per group.
 */
package sorting;

import app.core.CollectionUtils;
import app.core.Comparison;
import app.core.Converter;
import app.core.Group;
import app.core.ObjectList;

public class SortedTraversal<T> {

	/**
	 * Casts each compared element to a Group with a NamedItem key, matching the groups that the
	 * loop below iterates.
	 */
	private final Comparison comparator = new EntryComparator<T>();
	private Converter<T, NamedItem> keyFunction;

	public SortedTraversal(Converter<T, NamedItem> keyFunction) {
		this.keyFunction = keyFunction;
	}

	public void group(final ObjectList<T> items, final EntryConsumer<T> consumer) {
		// Groups are visited in descending order of their key names
		for (final Group<T, NamedItem> item : CollectionUtils.groupBy(items, keyFunction).sorted(comparator)) {
			consumer.accept((NamedItem) item.key, item.items);
		}
	}
}
