/*
 * Map view that takes no touch events directly. Instead it receives synthetic single-pointer and
 * two-pointer events through its send methods, which pass them to the renderer's input. Being
 * closed or active simply mirrors whether the view is enabled.
 */
package app.maps2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import app.gesture.GestureBase;
import app.input.EventFactory;
import app.ui.Layer2;
import app.view.RenderView;

public class TouchMapView extends RenderView implements Layer2 {

	protected final EventFactory events = new EventFactory();
	
	public TouchMapView(Context context, GestureBase config) {
		this(context, null, config);
	}

	public TouchMapView(Context context, AttributeSet attrs, GestureBase config) {
		super(context, attrs, config);
		
	}

	@Override
	public int getLayerZPosition() {
		return 0;
	}


	public boolean isActive3() {
		return isActive();
	}

	public boolean isActive() {
		return isEnabled();
	}

	@Override
	public boolean isClosed() {
		return !isEnabled();	
	}

	// action codes follow MotionEvent: 0 down, 1 up, 2 move, 5 pointer down, 6 pointer up
	public void sendPointerDown(int x, int y) {
		renderer.input.fire(null,events.obtain(0, 
				x,
				y));
	}

	public void sendGestureStart(int x, int y, int xref, int yref) {
		// Begins a two-pointer gesture from the point and its reference point.
		renderer.input.fire(null,events.obtainMulti(5, 2, 
				x,y,
				xref, yref));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false leaves real touches unhandled here; input arrives only through the send
		// methods.
		return false;
	}

	public void sendPointerMove(int x, int y) {
		renderer.input.fire(null,events.obtain(2, 
				x,
				y));
	}

	

	/**
	 * Uses the same move code 2 as sendPointerMove; the two-pointer event form is what sets it
	 * apart.
	 */
	public void sendGestureChange(int x, int y, int xref, int yref) {
		renderer.input.fire(null,events.obtainMulti(2, 2, 
				x,y,
				xref, yref));
	}
	
	public void sendPointerUp(int x, int y) {
		renderer.input.fire(null,events.obtain(1, 
				x,
				y));
	}

	public void sendGestureEnd(int x, int y, int xref, int yref) {
		renderer.input.fire(null,events.obtainMulti(6, 2, 
				x,y,
				xref, yref));		
	}
}
