/*
 * Contract for painting onto a Canvas2 and exposing a MapSource.
 */
package overlay2;

import gfx.Canvas2;
import app.geo3.MapSource;

public interface Painter {

	public MapSource getCanvas();
	
	public void paint(gfx.Canvas2 canvas, int z, int zoom );

}
