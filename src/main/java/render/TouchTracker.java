package render;

import app.ui3.LayerCanvas;

/**
 * Follows the pointer gesture on a LayerCanvas from press through drag to release: where it went
 * down and when, where the pointer is now, how far it has travelled and whether it is still down.
 */
public class TouchTracker {

	private final LayerCanvas canvas;

	private int startX;
	private int startY;
	private long startTime;
	private int lastX;
	private int lastY;
	private int travelled;
	private boolean down;

	public TouchTracker(LayerCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Starts a new gesture at the press position.
	 */
	public void onPress(int x, int y) {
		startX = lastX = x;
		startY = lastY = y;
		startTime = System.currentTimeMillis();
		travelled = 0;
		down = true;
	}

	/**
	 * Adds the way from the last position to this drag position. A drag without a press starts
	 * the gesture here.
	 */
	public void onTouch(int x, int y) {
		if (!down) {
			onPress(x, y);
			return;
		}
		travelled += Math.abs(x - lastX) + Math.abs(y - lastY);
		lastX = x;
		lastY = y;
	}

	/**
	 * Ends the gesture at the release position.
	 */
	public void onRelease(int x, int y) {
		if (down) {
			travelled += Math.abs(x - lastX) + Math.abs(y - lastY);
		}
		lastX = x;
		lastY = y;
		down = false;
	}
}
