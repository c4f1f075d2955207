// Stand-in for vtm-android's org.oscim.android.MapView (the GL surface view that hosts a vtm Map), as the project names it (app.view.RenderView); the GL renderer is not rebuilt: the view holds the map, and the camera passed in is attached to it.
package app.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.DateTime;
import org.oscim.backend.DateTimeAdapter;

import app.gesture.GestureBase;
import app.widget.MapWidget;

public class RenderView extends GLSurfaceView {

    /** The map shown by this view; touch input is fired into its input dispatcher. */
    protected final MapWidget renderer;

    public RenderView(Context context, AttributeSet attrs, GestureBase camera) {
        super(context, attrs);
        // vtm's canvas backend and the platform's clock (the sun of the building shading), as
        // vtm-android's view sets them
        AndroidGraphics.init();
        DateTimeAdapter.init(new DateTime());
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
