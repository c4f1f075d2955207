/*
 * Feeds a GeoJSON map source with points of interest: getSource creates the source and subscribes
 * to camera moves, each move or reset asks the POI manager for new results, and the results are
 * applied on the UI thread, where an icon is added for each POI before the source's data is
 * replaced.
 */
package app.poi5;

import app.base.ThrottleMode;
import app.base.ThrottledExecutor;
import app.bootstrap.Duration;
import app.core.ExecutorId;
import app.map.listener.PositionListener;
import app.poi.Poi;
import app.poi.PoiSelection;
import app.poi4.PoiManager;
import app.threads.UiThreadExecutorFactory;
import app.geojson.FeatureCollectionBuilder;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

public class GeoJsonPoiSource implements PoiSourceProvider {

    private PoiSelection currentResult = PoiSelection.EMPTY;
    // results are applied on the UI thread, throttled to one update per 500 ms
    private ThrottledExecutor executor = new ThrottledExecutor(ThrottleMode.ALWAYS_TRAILING, Duration.ofMillis(500L),
            new UiThreadExecutorFactory().executorFor(ExecutorId.UI_THREAD));
    private final PositionListener map;
    private final PoiManager poiCategory;
    private final String sourceId;
    private GeoJsonSource source;

    public GeoJsonPoiSource(PositionListener map, String sourceId, PoiManager poiCategory) {
        this.map = map;
        this.sourceId = sourceId;
        this.poiCategory = poiCategory;
    }

    private void onCameraChanged(LatLng latLng) {
        requestUpdate(this.map);
    }

    private void applyResult(PoiSelection result) {
        updateSource(result);
    }

    private void postResult(PoiSelection result) {
        executor.execute(() -> {
            applyResult(result);
        });
    }

    private PoiSelection addFeaturesToMap(PoiSelection result) {
        result.getPois().stream().map(Poi::getDisplayName).forEach(map::addIcon);
        return result;
    }

    private void requestUpdate(PositionListener positionListener) {
        // Results are posted through the throttled executor rather than applied on the callback's
        // thread.
        PoiManager.getInstance().updatePois(true, poisResult -> {
            postResult(poisResult);
        });
    }

    /**
     * Needs getSource to have run, since it writes to the source that call creates.
     */
    private void updateSource(PoiSelection result) {
        addFeaturesToMap(result);
        this.source.setGeoJson(FeatureCollectionBuilder.toFeatureCollection(result));
    }

    @Override
    public Source getSource() {
        // Each call builds a new source and registers the camera listener again under the same id.
        this.source = new GeoJsonSource(this.sourceId);
        this.map.getMapPositionChangedEvent().setListener(this.sourceId, latLng -> {
            onCameraChanged(latLng);
        });
        return this.source;
    }

    @Override
    public void reset() {
        // Before getSource has run there is no source to refresh.
        if (this.source == null) {
            return;
        }
        requestUpdate(this.map);
    }

}
