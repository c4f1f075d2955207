package app.prefs;

import java.util.Iterator;

import app.core.AppLog;
import app.core.CollectionUtils;
import app.core.Comparison;
import app.core.Group;
import app.core.IndexedList;
import app.core.TextStyle;

public final class PropertyTree {

	private IndexedList<Group<PropertyGroup, TextStyle>> entries;
	
	public PropertyTree(IndexedList<PropertyGroup> input) {
		entries =
			CollectionUtils.sortGroupElements(
					CollectionUtils.groupBy(input, PropertyGroup.ROOT_EXTRACTOR),
					PropertyGroup.ORDER_COMPARATOR)
				.sorted(ENTRY_ORDER);
	}
	
	public void visitAll(PropertyVisitor visitor) {
		Iterator<Group<PropertyGroup, TextStyle>> ite = entries.iterator();
		while (ite.hasNext()) {

			Group<PropertyGroup, TextStyle> element = ite.next();
			try {
				visitor.visit(element.key, element.items);
		
			} catch (Exception ex) {
				AppLog.logErrorTrace("Visiting property group failed! " + ex.getMessage(), ex);
			}
		}
	}
	
	private static final Comparison ENTRY_ORDER = new Comparison() {
		@Override
		public int compare(Object o1, Object o2) {
			Group<PropertyGroup, TextStyle> a = (Group<PropertyGroup, TextStyle>) o1;
			Group<PropertyGroup, TextStyle> b = (Group<PropertyGroup, TextStyle>) o2; 
			
			int cmp = Integer.compare(a.key.getSize(), b.key.getSize());
			
			return cmp;
		}
	};
	
}
