/*
 * Supplies a map source of POIs and refreshes its content on reset.
 */
package app.poi5;

import com.mapbox.mapboxsdk.style.sources.Source;

public interface PoiSourceProvider {

    Source getSource();

    void reset();
}
