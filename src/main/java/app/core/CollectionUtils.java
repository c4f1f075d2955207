/*
 * Static helpers over arrays, Collections and the app's IndexedList and ObjectList cover equality
 * checks, joining, filtering, mapping, grouping, folding, sorting, parsing and conversion to
 * primitive arrays. Helpers that return a list build a new ObjectList and fill it from the input.
 * sortByKey and sortGroupElements call sort on the lists passed in. reduce and reduceWithSeed hand
 * the first element or the seed to the consumer, which accumulates into it. groupAndFold chains
 * groupBy and reduce, so each group's first element receives the folded values of the rest.
 */
package app.core;

import java.util.function.Predicate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class CollectionUtils {
	public static <ElementType> boolean arraysEqual(ElementType[] a,
			ElementType[] b) {
		// Two null arrays are equal, and exactly one null makes them unequal.
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		int cnt = a.length;
		if (b.length != cnt) {
			return false;
		}
		for (int i = 0; i < cnt; i++) {
			ElementType a1 = a[i];
			ElementType b1 = b[i];
			// A null element matches only a null element; otherwise equals on the element from a
			// decides.
			if (a1 == null) {
				if (b1 == null) {
					continue;
				}
				return false;
			}
			if (!a1.equals(b1)) {
				return false;
			}
		}
		return true;
	}

	public static <ElementType> boolean listsEqual(IndexedList<ElementType> a,
			IndexedList<ElementType> b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		int cnt = a.size();
		if (b.size() != cnt) {
			return false;
		}
		for (int i = 0; i < cnt; i++) {
			ElementType a1 = a.elementAt(i);
			ElementType b1 = b.elementAt(i);
			// Same null rule as arraysEqual, applied through elementAt.
			if (a1 == null) {
				if (b1 == null) {
					continue;
				}
				return false;
			}
			if (!a1.equals(b1)) {
				return false;
			}
		}
		return true;
	}

	public static <ElementType> String join(Iterable<ElementType> list,
			String delimiter) {
		StringBuilder result = new StringBuilder();
		Iterator<ElementType> iter = list.iterator();
		while (iter.hasNext()) {
			ElementType elem = iter.next();
			if (result.length() > 0) {
				result.append(delimiter);
			}
			result.append(elem.toString());
		}
		return result.toString();
	}

	public static <ElementType> String joinArray(ElementType[] list,
			String delimiter) {
		StringBuilder result = new StringBuilder();
		// Precondition: the array and every element are non-null, since each element's toString is
		// called.
		for (ElementType elem : list) {
			if (result.length() > 0) {
				result.append(delimiter);
			}
			result.append(elem.toString());
		}
		return result.toString();
	}

	public static <ElementType> ObjectList<ElementType> filter(
			ObjectList<ElementType> list, Predicate<ElementType> pred) {
		ObjectList<ElementType> result = new ObjectList<ElementType>();
		// Input order is kept, and elements for which pred returns false are dropped.
		for (ElementType value : list) {
			if (pred.test(value)) {
				result.append(value);
			}
		}
		return result;
	}

	public static <TObject> ObjectList<TObject> extractValues(
			Collection<NamedValue<TObject>> list) {
		ObjectList<TObject> values = new ObjectList<TObject>();

		for (NamedValue<TObject> obj : list) {
			values.add(obj.getValue());
		}

		return values;
	}

	public static <ElementType, GroupKeyType> IndexedList<Group<ElementType, GroupKeyType>> groupBy(
			IndexedList<ElementType> list,
			Converter<ElementType, GroupKeyType> key) {
		// Keys go through a HashMap, so they need consistent equals and hashCode; a null key is
		// allowed and forms its own group.
		Map<GroupKeyType, Group<ElementType, GroupKeyType>> dict = new HashMap<GroupKeyType, Group<ElementType, GroupKeyType>>();
		for (ElementType elem : list) {
			GroupKeyType k = key.convert(elem);
			Group<ElementType, GroupKeyType> group = dict.get(k);
			if (group == null) {
				group = new Group<ElementType, GroupKeyType>(k);
				dict.put(k, group);
			}
			// Items keep their input order within each group.
			group.items.append(elem);
		}
		ObjectList<Group<ElementType, GroupKeyType>> result = new ObjectList<Group<ElementType, GroupKeyType>>();
		// Group order follows HashMap iteration, not the order in which keys first appeared.
		for (Group<ElementType, GroupKeyType> v : dict.values()) {
			result.append(v);
		}
		return result;
	}

	public static <ElementType, GroupKeyType> IndexedList<ElementType> groupAndFold(
			IndexedList<ElementType> list,
			Converter<ElementType, GroupKeyType> key,
			PairConsumer<ElementType, ElementType> func) {
		IndexedList<Group<ElementType, GroupKeyType>> grouped = groupBy(list,
				key);
		ObjectList<ElementType> result = new ObjectList<ElementType>();
		for (Group<ElementType, GroupKeyType> grp : grouped) {
			// reduce folds into each group's first element, so that same element object is what
			// lands in the result.
			result.append(reduce(grp.items, func));
		}
		return result;
	}

	public static int indexOf(String[] list, String value) {
		for (int i = 0; i < list.length; ++i) {
			if (list[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean contains(int[] list, int value) {
		for (int i = 0; i < list.length; ++i) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsString(String[] list, String value) {
		for (int i = 0; i < list.length; ++i) {
			String s = list[i];
			// A null value never matches, even against a null entry.
			if (s != null && value != null && s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static <T> boolean isNullOrEmpty(Collection<T> list) {
		return list == null || list.isEmpty();
	}

	public static <T> boolean isArrayEmpty(T[] list) {
		return list == null || list.length == 0;
	}

	public static boolean containsAll(int[] list, int[] values) {
		for (int value : values) {
			if (!contains(list, value)) {
				return false;
			}
		}
		return true;
	}

	public static <T1, T2> ObjectList<T2> mapArray(T1[] list,
			boolean removeNulls, Transformer<T1, T2> convert) {
		ObjectList<T2> result = new ObjectList<T2>();
		if (list == null) {
			return result;
		}

		for (T1 item : list) {
			T2 converted = convert.transform(item);
			// With removeNulls false, every converted value is kept, nulls included, so the result
			// has the same length as the input.
			if (converted != null || !removeNulls) {
				result.add(converted);
			}
		}

		return result;
	}

	// Folds every further element into the first one; returns null for an empty list.
	public static <ElementType> ElementType reduce(
			IndexedList<ElementType> list,
			PairConsumer<ElementType, ElementType> func) {
		if (list.size() > 0) {
			ElementType result = list.elementAt(0);
			// func gets the accumulated first element and the next one. Its changes must happen
			// inside that first object, because result is never reassigned.
			for (int i = 1; i < list.size(); ++i) {
				func.apply(result, list.elementAt(i));
			}
			return result;
		}
		return null;
	}

	public static <ElementType> ElementType reduceWithSeed(
			ElementType seed, IndexedList<ElementType> list,
			PairConsumer<ElementType, ElementType> func) {
		// An empty list returns null rather than the seed.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				func.apply(seed, list.elementAt(i));
			}
			return seed;
		}
		return null;
	}

	public static <TObject> void sortByKey(
			ObjectList<NamedValue<TObject>> list) {
		list.sort(new KeyComparator<TObject>());
	}

	public static <ElementType, GroupKeyType> IndexedList<Group<ElementType, GroupKeyType>> sortGroupElements(
			IndexedList<Group<ElementType, GroupKeyType>> list,
			Comparison comparer) {
		for (Group<ElementType, GroupKeyType> item : list) {
			item.items.sort(comparer);
		}
		return list;
	}

	static class KeyComparator<TObject> implements Comparison {
		@Override
		public int compare(Object o1, Object o2) {
			// The casts assume every element is a NamedValue, and the order comes from compareTo
			// on the names.
			NamedValue<TObject> v1 = (NamedValue<TObject>) o1;
			NamedValue<TObject> v2 = (NamedValue<TObject>) o2;
			return v1.getName().compareTo(v2.getName());
		}
	}

	@SuppressWarnings("unchecked")
	public static <ElementType> ObjectList<ElementType> parseList(String str,
			char delimiter, Class type) throws Exception {
		ObjectList<ElementType> lst = new ObjectList<ElementType>();
		// StringTokenizer skips empty tokens, so "1,,2" with ',' yields two tokens, and each is
		// converted through ValueParser to type.
		StringTokenizer tok = new StringTokenizer(str, String
				.valueOf(delimiter));
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			ElementType vle = (ElementType) ValueParser.convert(token, type);
			lst.append(vle);
		}
		return lst;
	}

	public static int[] toIntArray(ObjectList<Integer> list) {
		int l = list.size();
		int[] array = new int[l];

		for (int i = 0; i < l; ++i) {
			array[i] = list.elementAt(i).intValue();
		}

		return array;
	}

	public static long[] toLongArray(ObjectList<Long> list) {
		int l = list.size();
		long[] array = new long[l];

		for (int i = 0; i < l; ++i) {
			array[i] = list.elementAt(i).longValue();
		}

		return array;
	}

	public static <T> ObjectList<Object> toList(T[] array) {
		ObjectList<Object> result = new ObjectList<Object>();
		for (T item : array) {
			result.add(item);
		}
		return result;
	}

	public static <T> String[] toStringArray(T[] array) {
		String[] ret = new String[array.length];
		for (int i = 0; i < array.length; ++i) {
			// Precondition: every element is non-null.
			ret[i] = array[i].toString();
		}
		return ret;
	}

	public static <ElementType> ObjectList<ElementType> fromArray(
			ElementType[] arr) {
		ObjectList<ElementType> result = new ObjectList<ElementType>();
		// A null array gives an empty list rather than null, as in mapArray.
		if (arr == null) {
			return result;
		}

		for (ElementType x : arr) {
			result.append(x);
		}

		return result;
	}

	public static <T> ObjectList<T> copyList(Collection<T> list) {
		ObjectList<T> result = new ObjectList<T>();
		for (T x : list) {
			result.add(x);
		}

		return result;
	}
}
