// Stand-in for vtm-android's org.oscim.android.MapView (the GL surface view that hosts a vtm Map), as the project names it (app.view.RenderView); the GL renderer is not rebuilt: the view holds the map, and the camera passed in is attached to it.
package app.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.gesture.GestureBase;
import app.widget.MapWidget;

public class RenderView extends GLSurfaceView {

    /** The map shown by this view; touch input is fired into its input dispatcher. */
    protected final MapWidget renderer;

    public RenderView(Context context, AttributeSet attrs, GestureBase camera) {
        super(context, attrs);
        renderer = new MapWidget(this);
        if (camera != null) {
            camera.setMap(renderer);
        }
    }

    /** The map of this view (map()). */
    public MapWidget createMapEngine() {
        return renderer;
    }
}
