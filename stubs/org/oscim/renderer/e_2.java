// Stand-in for the old (minified) VTM LayerRenderer, named e_2 by the callers: the base of a GL layer renderer. A plain stand-in; the GL renderer that calls update/render is not rebuilt here.
package org.oscim.renderer;

public abstract class e_2 {

    /** The GL calls, on the current GL context. */
    public static LegacyGL c = new LegacyGL.Gles20();

    /** Whether the layer has data to draw; read by the map renderer. */
    private boolean ready;

    /** Draws the layer (render); called on the GL thread after f(d_2). */
    protected abstract void c(d_2 viewport);

    /** Prepares the layer for the next frame (update); called on the GL thread. */
    protected abstract void f(d_2 viewport);

    /** Marks the layer as ready to draw, or not (setReady). */
    protected void d(boolean ready) {
        this.ready = ready;
    }
}
