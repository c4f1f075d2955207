/*
 * Holds one process-wide TileRenderer. start and reset are forwarded only when one is set, and
 * setRenderer ignores null, so a renderer once set cannot be cleared.
 */
package app.geo3;

public class RendererRegistry {

	private static TileRenderer renderer;

	public static TileRenderer getRenderer() {
		return renderer;
	}

	public static void initRenderer() {
		if (null != renderer) {
			renderer.start();
		}
	}

	public static void resetRenderer() {
		if (null != renderer) {
			renderer.reset();
		}
	}

	public static void setRenderer(TileRenderer newRenderer) {
		if (null == newRenderer) return;
		renderer = newRenderer;
	}

}
