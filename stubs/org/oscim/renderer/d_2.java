// Stand-in for the old (minified) VTM GLViewport, named d_2 by the callers: the matrices, position and size a layer renderer draws with. The renderer that fills it is not rebuilt here.
package org.oscim.renderer;

import app.coords.GeoPosition;
import app.coords.ScreenPoint;
import app.coords.ViewPosition;

public class d_2 {

    /** Model-view-projection matrix; renderers build it per symbol (mvp). */
    public final GLMatrix u = new GLMatrix();

    /** View-projection matrix of the current frame (viewproj). */
    public final GLMatrix q = new GLMatrix();

    /** Map position of the current frame (pos). */
    public final ViewPosition v = new ViewPosition();

    private final float width;
    private final float height;

    public d_2(float width, float height) {
        this.width = width;
        this.height = height;
        u.l();
        q.l();
    }

    /** Viewport width in pixels (getWidth). */
    public float o() {
        return width;
    }

    /** Viewport height in pixels (getHeight). */
    public float n() {
        return height;
    }

    /**
     * Screen position of {@code geo} (toScreenPoint). The projection needs the map centre, tilt and
     * rotation of the frame, which belong to the renderer and are not in this stand-in, so the
     * point cannot be projected here: {@code out} gets NaN in x and y, the project's mark for a
     * point that cannot be projected.
     */
    public void k(GeoPosition geo, ScreenPoint out) {
        out.x = Double.NaN;
        out.y = Double.NaN;
    }
}
