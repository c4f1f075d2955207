/*
 * HorizontalScrollView that zooms on pinch and shares horizontal drags with an enclosing
 * HorizontalScrollView. A touch-down stops the outer scroller from intercepting, and when this
 * view is clamped at an edge with no pinch running, the outer scroller may take over again. The
 * scale is clamped between 1 and maxScale and reported through onScaleChanged, and the content is
 * centred on the first layout. The touch listener, the scale detector and onOverScrolled all share
 * the scaling flag.
 */
package app.ui2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import javax.microedition.midlet.MIDlet;

public class ZoomScrollView extends HorizontalScrollView
{
		/**
		 * Returning true from onDown makes the GestureDetector keep reporting the rest of the
		 * gesture; a double tap is consumed with no action.
		 */
		private class GestureListener extends GestureDetector.SimpleOnGestureListener 
		{				
				public boolean onDown (MotionEvent e)										
				{  
						return true; 
				}

				
				public boolean onDoubleTap (MotionEvent evt)
				{
						return true;
				}
		}

		
		public ZoomScrollView()
		{
				super (MIDlet.getContext());
				
				setOnTouchListener (new OnTouchListener()
				{
						public boolean onTouch (View v, MotionEvent event)
						{						
								// Called on every touch, but the ancestor is cached once found.
								HorizontalScrollView hscroll = getParentScrollView();
								
								int action = event.getAction();
								
								switch (action)
								{
										case MotionEvent.ACTION_DOWN: 
										// Any touch-down, including a second finger, stops the
										// outer scroller from taking the gesture; a second finger
										// also marks a pinch in progress.
										case MotionEvent.ACTION_POINTER_2_DOWN:
										{									
												if (hscroll != null)
														hscroll.requestDisallowInterceptTouchEvent (true);
												
												if (action == MotionEvent.ACTION_POINTER_2_DOWN)
												{
														scaling = true;
												}
										}
										break;
										case MotionEvent.ACTION_POINTER_2_UP:
										{
												scaling = false;
										}
										break;
										case MotionEvent.ACTION_UP: 
										{												
												scaling = false;
										}
										break;
								}
					
								// Returning false leaves the event to normal scroll handling.
								return false;
						}
				});
		}
		
		
		private HorizontalScrollView getParentScrollView ()
		{
				if (parentScroll == null)
				{
						// Checks the direct parent and at most ten ancestors above it; if none is
						// a HorizontalScrollView, null is returned and the search runs again next
						// time.
						ViewParent vw = getParent();
						
						int times = 0;
						
						while (! (vw instanceof HorizontalScrollView) && vw != null)
						{
								vw = vw.getParent();
								
								if (++times >= 10)
								{
										break;
								}
						}
				
						if (vw instanceof HorizontalScrollView)
						{
								parentScroll = (HorizontalScrollView) vw;
						}
				}
				
				return parentScroll;
		}
		
		
		public boolean dispatchTouchEvent (MotionEvent ev)		
		{  
				// The superclass always gets the event first; the return value then depends only
				// on the gesture detector, which reports down events as handled through onDown.
				super.dispatchTouchEvent (ev);		
				
				scaleDetector.onTouchEvent (ev);
				
				if (gestureDetector.onTouchEvent (ev))
				{						
						return true;
				}
				
				return false;
		}
		
		
		public void onScaleChanged (double newScale, int contentWidth)
		{
				// Only redraws here; the scale and content width are there for overriding
				// subclasses.
				invalidate();
		}
		
		
		protected void onLayout (boolean changed, int left, int top, int right, int bot)
		{
				super.onLayout (changed, left, top, right, bot);
				
				/* Scroll to center for first time. */
				if (! initialized)
				{
					// Posted so that the view's width is known after layout; with content 2000
					// wide and a view 800 wide, the scroll position becomes 600.
					post (new Runnable()
					{
						public void run()
						{
								int center = (contentWidth - selfRef.getWidth()) / 2;
							
								selfRef.scrollTo (center, 0);
								savedScrollX = center;
						}
					});
					
					// Set at once, so a later layout pass doesn't queue a second centring even
					// before the posted run executes.
					initialized = true;
				}
		}
		
		
		protected void onOverScrolled (int scrollX, int scrollY, boolean clampedX, boolean clampedY)
		{
				HorizontalScrollView vs  = getParentScrollView();
				
				if (vs != null)
				{
						/* Let the parent scroll only once this view is clamped at an edge and no pinch is running. */
						if (! clampedX)
								vs.requestDisallowInterceptTouchEvent (true);
						else
								if (! scaling)
										vs.requestDisallowInterceptTouchEvent (false);
				}
				
				super.onOverScrolled (scrollX, scrollY, clampedX, clampedY);
		}
				
		
		public void setMaxScale (float maxScale)
		{
				this.maxScale = maxScale;					
		}
		
		
		public void setScale (float scale)
		{
				this.scale = scale;

				// With maxScale 4, a request of 5 becomes 4 and a request of 0.5 becomes 1.
				this.scale = Math.max (1.0f, Math.min (scale, maxScale));									
			
				float the = selfRef.getWidth();
				// Passes the view width times the scale, so an 800-wide view at 2.5 reports 2000.
				onScaleChanged (this.scale, (int)(the * this.scale));
		}		

		
		public void setView (View vw)	 
		{				
				// The child's minimum width at the time it is added becomes the width used for the
				// first centring.
				contentWidth = vw.getMinimumWidth();
				addView (vw);
		}
		
		
		private boolean initialized;
		
		private ZoomScrollView selfRef = this;
		
		private HorizontalScrollView parentScroll;
		
		private int contentWidth;
		private int savedScrollX;

		private float scale = 1;
		private float maxScale  = 4;
		private boolean scaling;
				
		private GestureDetector gestureDetector = new GestureDetector (MIDlet.getContext(), new GestureListener());
		private ScaleGestureDetector scaleDetector = 
				new ScaleGestureDetector (MIDlet.getContext(),
					new ScaleGestureDetector.SimpleOnScaleGestureListener()
				{
						public boolean onScale (ScaleGestureDetector detector)
						{
								// The detector's factor multiplies the current clamped scale, so
								// successive pinch steps add up.
								setScale (scale * detector.getScaleFactor());
								
								// Marks a pinch so that onOverScrolled won't hand the drag back to
								// the parent.
								scaling = true;
								return true;
						}
				});
}
