/*
 * Called once per style group with its priority-ordered values.
 */
package app.prefs;

import app.core.ObjectList;
import app.core.TextStyle;

public interface PropertyVisitor {

	public void visit(TextStyle group, ObjectList<PropertyValue> properties);
	
}
