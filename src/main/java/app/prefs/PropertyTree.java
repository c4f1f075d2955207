/*
 * Groups property values by the text style of their menu entry, sorts each group by the entry's
 * priority, and orders the groups by style size. visitAll then hands each group, in that order, to
 * a visitor.
 */
package app.prefs;

import java.util.Iterator;

import app.core.AppLog;
import app.core.CollectionUtils;
import app.core.Comparison;
import app.core.Group;
import app.core.IndexedList;
import app.core.TextStyle;

public final class PropertyTree {

	private IndexedList<Group<PropertyValue, TextStyle>> entries;
	
	public PropertyTree(IndexedList<PropertyValue> input) {
		entries =
			CollectionUtils.sortGroupElements(
					CollectionUtils.groupBy(input, PropertyValue.ROOT_EXTRACTOR),
					PropertyValue.ORDER_COMPARATOR)
				.sorted(ENTRY_ORDER);
	}
	
	public void visitAll(PropertyVisitor visitor) {
		Iterator<Group<PropertyValue, TextStyle>> ite = entries.iterator();
		while (ite.hasNext()) {

			Group<PropertyValue, TextStyle> element = ite.next();
			try {
				// A failing group is logged with its trace and the remaining groups are still
				// visited.
				visitor.visit(element.key, element.items);
		
			} catch (Exception ex) {
				AppLog.logErrorTrace("Visiting property group failed! " + ex.getMessage(), ex);
			}
		}
	}
	
	private static final Comparison ENTRY_ORDER = new Comparison() {
		@Override
		public int compare(Object o1, Object o2) {
			Group<PropertyValue, TextStyle> a = (Group<PropertyValue, TextStyle>) o1;
			Group<PropertyValue, TextStyle> b = (Group<PropertyValue, TextStyle>) o2; 
			
			// Groups with the smaller style size come first; equal sizes compare as 0.
			int cmp = Integer.compare(a.key.getSize(), b.key.getSize());
			
			return cmp;
		}
	};
	
}
