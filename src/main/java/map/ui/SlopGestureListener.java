/*
 * Runs an action once per move gesture, at the moment a single-pointer drag first travels farther
 * than slop from where it began. onMoveBegin records the start point and re-arms the listener.
 * onMove then checks the distance on each event until the action fires.
 */
package map.ui;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import gestures.GestureDetector;

import java.util.Objects;

public class SlopGestureListener implements MapboxMap.OnMoveListener {

	private final float slop;
	private final Runnable action;
	private PointF downPoint;
	private boolean moved;

	public SlopGestureListener(float slop, Runnable action) {
		Objects.requireNonNull(action, "Action must not be null!");
		this.slop = slop;
		this.action = action;
	}

	private boolean isBeyondSlop(PointF point) {
		// Before any onMoveBegin there is no start point, so no movement counts as beyond slop.
		if (downPoint == null) {
			return false;
		}
		// The test is strictly greater: with a slop of 10, a move of exactly 10 does not fire.
		return PointDistance.distance(downPoint, point) > slop;
	}

	@Override
	public void onMoveBegin(GestureDetector reader) {
		moved = false;
		downPoint = reader.getFocalPoint();
	}

	@Override
	public void onMove(GestureDetector reader) {
		if (reader.getCurrentEvent().getPointerCount() > 1) {
			// only allow single pointer gestures
			return;
		}
		if (moved) {
			return;
		}
		if (isBeyondSlop(reader.getFocalPoint())) {
			moved = true;
			action.run();
		}
	}

	@Override
	public void onMoveEnd(GestureDetector reader) {
		// Unused
	}
}
