/*
 * Forwards each draw call, with the same arguments, to every Drawer in a list, in list order.
 */
package overlay2;

import gfx.Canvas2;
import app.core.ObjectList;

import java.util.Iterator;

public class CompositeDrawer implements Drawer {
	private ObjectList<Drawer> listeners_;

	public CompositeDrawer(ObjectList<Drawer> listeners) {
		// The list is stored, not copied, so later changes to it change which drawers run.
		listeners_ = listeners;
	}

	public void draw(Canvas2 canvas, int z, int zoom, int idx, boolean phySlow ) {
		for (Iterator iter = listeners_.iterator();iter.hasNext();) {
			Drawer listener = (Drawer) iter.next();
			listener.draw(canvas, z, zoom, idx, phySlow );
		}
	}
}
