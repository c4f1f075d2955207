package app.map3;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Both callbacks reset the flag to false and nothing here sets it true, so isCancelled reads the
 * public field as other code left it.
 */
public class MapCancelFlag implements MapboxMap.CancelableCallback {
    public boolean cancelled = false;

    @Override
    public void onFinish() {
        cancelled = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onCancel() {
        cancelled = false;
    }
}
