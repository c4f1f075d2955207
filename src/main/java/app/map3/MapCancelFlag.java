package app.map3;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * A cancelled animation sets the flag and a finished one clears it, so isCancelled reports whether
 * the last animation was cancelled.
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
        cancelled = true;
    }
}
