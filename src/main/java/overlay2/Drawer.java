/*
 * Contract for drawing onto a Canvas2; CompositeDrawer fans one call out.
 */
package overlay2;

import gfx.Canvas2;

public interface Drawer {
	public void draw(Canvas2 canvas, int z, int zoom, int idx, boolean phySlow );
}
