package map.ui;

import app.maps2.MapHost;

public class MapOverlayView extends ReticleView {

	public MapOverlayView(MapHost mapHost) {
		super(mapHost);
	}
}
