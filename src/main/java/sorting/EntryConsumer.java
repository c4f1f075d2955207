/*
 * Receives each group's key and its items from SortedTraversal.
 */
package sorting;

import app.core.ObjectList;

public interface EntryConsumer<T> {
	public void accept(NamedItem item, ObjectList<T> items);
}
