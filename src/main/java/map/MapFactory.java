/*
 * Singleton factory that creates the default tile renderer and a vector map screen bound to the
 * given layer listener. The callback argument is not passed on.
 */
package map;

import factories.ComponentFactory;
import app.geo3.TileRenderer;
import tiles.DefaultTileRenderer;
import app.map4.MapLayer;
import app.map4.MapView;
import app.map4.VectorMapScreen;

public class MapFactory extends ComponentFactory {
	private final static MapFactory INSTANCE = new MapFactory();

	public static MapFactory getInstance() {
		return INSTANCE;
	}

	public TileRenderer createStyle() {
		return new DefaultTileRenderer();
	}

	public MapView createLayer(MapLayer listener, Runnable callback) {
		// Returns an anonymous subclass of VectorMapScreen.
		return new VectorMapScreen(listener) {
		};
	}
}
