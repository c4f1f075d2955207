package javax.microedition.lcdui;

import android.view.MotionEvent;

import javax.microedition.midlet.MIDlet;

/**
 * Splits touch events into single and multi touch callbacks on the current canvas.
 */
class  TouchEventHandler
{
	final private WidgetContainer screen;
	private int lastAction;

	public TouchEventHandler( WidgetContainer screen )
	{
		this.screen = screen;
	}

	private void dispatchMultiTouch( MotionEvent event, Canvas canvas)
	{
		int action = event.getAction();
		int cnt = event.getPointerCount();
		int x1 = (int)event.getX();
		int y1 = (int)event.getY();
		// Coordinates of the first pointer and of the last pointer in the event.
		int x2 = (int)event.getX(cnt-1);
		int y2 = (int)event.getY(cnt-1);
		// A move that comes right after a press is treated once as a second finger going down, so
		// the region is shown before drags are reported.
		if( lastAction == MotionEvent.ACTION_DOWN && MotionEvent.ACTION_MOVE == action )
		{
			// 0x105 is the value that getAction gives for the second pointer going down; 0x106 is
			// the value for it going up.
			lastAction = 0x105;
			action = lastAction;
		}
		switch (action)
		{
			case 0x105: // two fingers pressed
				canvas.onShowRegion( x1, y1, x2, y2 );
				break;
			case 0x106: // one of fingers remained on
				canvas.onHideRegion( x1, y1, x2, y2 );
				break;
			case 2: // at least one finger moved
				canvas.onPointerDragged( x1, y1, x2, y2 );
				break;
			default: //otherwise hide
				canvas.onHidden();
		}
	}

	private void dispatchSingleTouch( MotionEvent event, Canvas canvas)
	{
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		// The raw event goes to the canvas first, then the press, release or drag callback runs.
		canvas.handleTouchEvent(event);
		switch (action)
		{
			case MotionEvent.ACTION_DOWN: // pressed
				canvas.onPointerPressed( x, y );
				lastAction = action;
				// Any widget mode other than 0 hides the soft keyboard when the screen is pressed.
				if( screen.getCurrentWidgetMode() != 0 )
				{
					MIDlet.hideKeyboard( null );
				}
				break;
			case MotionEvent.ACTION_UP: // released
				canvas.onPointerReleased( x, y );
				break;
			case MotionEvent.ACTION_MOVE: // at least one finger moved
				canvas.onPointerDragged( x, y );
				break;
			default: //otherwise hide
				canvas.onHidden();
		}
	}


	/**
	 * Controls events dispatching
	 * @param event Android MotionEvent
	 * @param canvas DisplayCanvas that corresponds to currently displayed form
	 * @return true if event is handled (do not dispatch further)
	 */
    public boolean onTouchEvent( MotionEvent event, Canvas canvas)
	{
		// With no canvas the event is still consumed, and every path returns true.
		if( canvas == null )
		{
			return true;
		}
		boolean multiTouch = event.getPointerCount() > 1;
		if( multiTouch )
		{
			dispatchMultiTouch( event, canvas);
			return true;
		}
		dispatchSingleTouch( event, canvas );
		return true;
	}

}
