package app.maps2;

import app.core.Plugin;

/**
 * Supplies the layer commands a map offers in its operation menu (for example the zoom or track
 * mode buttons). Two providers with equal layer arrays count as the same filter.
 */
public interface LayerProvider {

	Plugin[] getLayers();
}
