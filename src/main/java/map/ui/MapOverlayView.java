package map.ui;

import app.maps2.MapHost;

public class MapOverlayView extends ReticleView {
	// compass rotation of the last rotate call, redrawn by refresh
	private float compassRotation;

	public MapOverlayView(MapHost mapHost) {
		super(mapHost);
	}

	@Override
	public void rotate(float rotation) {
		compassRotation = rotation;
		super.rotate(rotation);
	}

	/**
	 * Redraws the reticle at the last compass rotation, so a new heading shows without a map turn.
	 */
	public void refresh() {
		super.rotate(compassRotation);
	}
}
