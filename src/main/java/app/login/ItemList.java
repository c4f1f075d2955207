/*
 * Holds an ordered list of SyncScope entries, with one shared instance, and converts it to and
 * from a comma-separated string. parse builds a list from the string parts, and join serializes
 * each entry back in order. merge combines two lists keyed by folder. getSimplified and getReduced
 * build new lists by mapping each entry through toServerOnly or toClientOnly. allOk tells whether
 * no entry is server-enabled.
 */
package app.login;

import app.core.ObjectList;
import app.core.TextUtils2;

import java.util.HashMap;
import java.util.Map;

public class ItemList
{
	public static final ItemList instance = new ItemList();

	private ObjectList<SyncScope> items = new ObjectList<>();

	/*
	 * ====== Serialisierung ======
	 */

	public static ItemList parse(String str)
	{
		// Null or empty input gives null, not an empty list.
		if (str == null || str.length() == 0) return null;
		ItemList res = new ItemList();
		String[] stringParts = TextUtils2.split(str, ',', 'c');
		for (String part: stringParts) {
			SyncScope i = SyncScope.parse(part);
			// A part that SyncScope.parse turns into null is dropped by add.
			res.add(i);
		}
		return res;
	}

	/*
	 * ====== INTERNE Methoden ======
	 */

	private Map<String, SyncScope> toMap()
	{
		Map<String, SyncScope> res = new HashMap<>();
		for (SyncScope item: this.items) {
			// When folders repeat, the later entry replaces the earlier one in the map.
			res.put(item.getFolder(), item);
		}
		return res;
	}

	/*
	 * ====== Öffentliche Methoden ======
	 */

	public ItemList add(SyncScope item)
	{
		if (item != null) this.items.add(item);
		return this;
	}

	public SyncScope[] toArray()
	{
		SyncScope[] res = new SyncScope[this.items.size()];
		return this.items.toArray(res);
	}

	public boolean isEmpty()
	{
		return this.items.isEmpty();
	}

	/**
	 * An empty list counts as all ok; a single server-enabled entry makes it false.
	 */
	public boolean allOk()
	{
		if (this.items == null) return true;

		int iLength = this.items.size();
		for (int i = 0; i < iLength; i++) {
			SyncScope obj = this.items.get(i);
			if (obj.getServerEnabled()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps this list's order and merges each entry with the other list's entry for the same
	 * folder, passing null when there is none. It then appends the other list's remaining folders
	 * in HashMap order. Example: this [A,B], other [B',C] gives [A.merge(null), B.merge(B'), C].
	 */
	public ItemList merge(ItemList other)
	{
		if (other == null) return this;

		Map<String, SyncScope> li = other.toMap();
		ItemList result = new ItemList();

		int iLength = this.items.size();
		for (int i = 0; i < iLength; i++) {
			SyncScope obj = this.items.get(i);
			result.add(obj.merge(li.get(obj.getFolder())));
			li.remove(obj.getFolder());
		}

		// addAll bypasses the null check in add.
		result.items.addAll(li.values());
		return result;
	}

	public String join()
	{
		StringBuilder sb = new StringBuilder();

		int iLength = this.items.size();
		for (int i = 0; i < iLength; i++) {
			SyncScope item = this.items.get(i);
			if (sb.length() > 0) sb.append(',');
			sb.append(item.serialize());
		}

		return sb.toString();
	}

	public ItemList getSimplified()
	{
		ItemList partList = new ItemList();
		SyncScope[] itemArray = toArray();
		for (SyncScope element: itemArray) {
			partList.add(element.toServerOnly());
		}

		return partList;
	}

	public ItemList getReduced()
	{
		ItemList partList = new ItemList();
		SyncScope[] itemArray = toArray();
		for (SyncScope element: itemArray) {
			partList.add(element.toClientOnly());
		}

		return partList;
	}

	public String toString()
	{
		return join();
	}
}
