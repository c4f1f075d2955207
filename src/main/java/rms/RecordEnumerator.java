package rms;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/** Walks the ids of the records of a {@link RecordStore} that {@link RecordStore#enumerate} selected. */
public class RecordEnumerator {

	private final RecordStore store;

	private final Predicate<byte[]> filter;

	private final Comparator<byte[]> comparator;

	private final boolean keepUpdated;

	private List<Map.Entry<Integer, byte[]>> entries;

	/** Position of the next record in {@link #entries}. */
	private int index;

	/** The store's version {@link #entries} was selected at. */
	private int version;

	/** The record last returned, or null before the first. */
	private Map.Entry<Integer, byte[]> last;

	RecordEnumerator(RecordStore store, Predicate<byte[]> filter, Comparator<byte[]> comparator, boolean keepUpdated) {
		this.store = store;
		this.filter = filter;
		this.comparator = comparator;
		this.keepUpdated = keepUpdated;
		select();
	}

	public boolean hasNextElement() {
		refresh();

		return index < entries.size();
	}

	public int nextRecordId() {
		refresh();

		if (index >= entries.size()) {
			throw new NoSuchElementException();
		}

		last = entries.get(index++);

		return last.getKey();
	}

	private void select() {
		version = store.getVersion();
		entries = store.select(filter, comparator);
	}

	/** When kept up to date and the store changed: selects again and goes on after the record last returned. */
	private void refresh() {
		if (!keepUpdated || store.getVersion() == version) {
			return;
		}

		select();
		index = 0;

		if (last != null) {
			// the entries are sorted by comparator, then id: those ranked up to the last one are done
			for (Map.Entry<Integer, byte[]> e : entries) {
				int c = comparator == null ? 0 : comparator.compare(e.getValue(), last.getValue());

				if (c < 0 || (c == 0 && e.getKey() <= last.getKey())) {
					index++;
				}
			}
		}
	}
}
