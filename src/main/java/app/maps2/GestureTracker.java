/*
 * Classifies a two-finger gesture as either a scale or a rotation, and reports the rotation step
 * of each move in degrees. onDown records the start angle and finger spread. Each onMove compares
 * against them, and onUp clears the classification. onMove relies on onDown having run first.
 */
package app.maps2;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.common.TrackView;

public class GestureTracker {
	
	private TrackView view;

	public boolean rotated, scaled;

	private float lastAngle; // radians
	private float startWidth, startHeight, startDistance, startAngle;

	public float angle; // degree
	
	public GestureTracker(TrackView view) {
		this.view = view;
	}

	public void onMove(float x, float y, float xref, float yref) {
		float dx = x - xref;
		float dy = y - yref;
		view.getWidth();
		view.getHeight();

		float currAngle = (float) Math.atan2(dy, dx);
		// Wraps the step into -π..π so crossing the atan2 seam stays small: going from 3.1 to -3.1
		// gives -6.2, which is corrected to about 0.08.
		float movingAngle = currAngle - lastAngle;
		if (movingAngle > Math.PI) {
			movingAngle -= (float) (2 * Math.PI);
		} else if (movingAngle < -Math.PI) {
			movingAngle += (float) (2 * Math.PI);
		}

		// don't navigate if nearly stopped moving
		if (Math.abs(movingAngle) > 0.0001) {
			// lastAngle only advances on real movement, so tiny jitter is reported as zero
			// rotation.
			lastAngle = currAngle;
		} else {
			movingAngle = 0;
		}

		// do not overlap
		if (scaled || rotated) {
			
		} else {
			// check
			double distance = Math.sqrt(dx * dx + dy * dy);
			double distanceChange = Math.abs(distance - startDistance);

	        // Angle from the gesture start, folded so it never exceeds π before the 5-degree
	        // rotation test.
	        double delta = Math.abs(startAngle - lastAngle);
			if (delta > Math.PI) {
				delta = 2 * Math.PI - delta;
			}
			double angleChange = Math.abs(Math.toDegrees(delta));
			
			// Scaling begins once the finger spread changes by more than MIDlet.dpToPx(20) from where
			// the gesture started.
			if (!rotated && distanceChange>MIDlet.dpToPx(20)) {
				scaled = true;
			}
			if (!scaled && angleChange>5) {
				rotated = true;
			}
		}
			
		// convert radians to degrees on the fly
		angle = (float) Math.toDegrees(movingAngle);

	}


	public void onDown(float x, float y, float xref, float yref) {
		
		float dx = x - xref;
		float dy = y - yref;

		rotated = scaled = false;
		startHeight = view.getHeight();
		startWidth = view.getWidth();
		lastAngle = startAngle = (float) Math.atan2(dy, dx);
		startDistance = (float) Math.sqrt(dx * dx + dy * dy);
	}

	public void onUp(int width, int height) {
	    rotated = scaled = false;
	}

	public void onTap(int w, int h) {
		
	}

	public void onResize(int oldw, int oldh, int w, int h) {
		
	}


	
}
