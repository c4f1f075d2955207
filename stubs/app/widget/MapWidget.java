// Stand-in for vtm-android's org.oscim.android.AndroidMap (the vtm Map implementation backed by the Android map view), as the project names it (app.widget.MapWidget); a plain stand-in: frames are requested from the view, no GL renderer is rebuilt.
package app.widget;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.oscim.map.Map;

public class MapWidget extends Map {

    private final GLSurfaceView view;
    private boolean paused;
    private boolean redrawPending;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                redrawPending = false;
            }
            prepareFrame();
            view.requestRender();
        }
    };

    public MapWidget(GLSurfaceView view) {
        this.view = view;
    }

    /** The view that shows this map. */
    public View getView() {
        return view;
    }

    /** Stops drawing on the view's GL surface (the view's onPause). */
    public void suspendRendering() {
        view.onPause();
    }

    /** Pauses the map while it is hidden (pause(boolean)); resuming asks for a new frame. */
    public void setActive(boolean pause) {
        paused = pause;
        if (!pause) {
            view.onResume();
            updateMap(true);
        }
    }

    @Override
    public void updateMap() {
        updateMap(true);
    }

    @Override
    public void updateMap(boolean redrawNow) {
        if (paused)
            return;
        synchronized (redraw) {
            if (redrawPending)
                return;
            redrawPending = true;
        }
        post(redraw);
    }

    @Override
    public void render() {
        if (paused)
            return;
        view.requestRender();
    }

    @Override
    public boolean post(Runnable action) {
        return view.post(action);
    }

    @Override
    public boolean postDelayed(Runnable action, long delay) {
        return view.postDelayed(action, delay);
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }

    @Override
    public int getScreenWidth() {
        return view.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getScreenHeight() {
        return view.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void beginFrame() {
    }

    @Override
    public void doneFrame(boolean animate) {
        if (animate)
            render();
    }
}
