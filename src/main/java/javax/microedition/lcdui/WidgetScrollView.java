/*
 * Horizontal pager over a single LinearLayout row of widget pages. Each page is sized to the
 * widget area, or to the whole display in overlay mode, so one page fills the view. currentIndex
 * names the visible page; swipes, setCurrentView and setCurrentWidgetById change it and scroll to
 * currentIndex times widgetWidth. A Repaintable listener is told after swipes and flings. The row
 * must be added through addView before most methods run, since they read container, and a
 * HitTester can make the pager take touch-downs inside its area.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import app.ui.HitTester;
import app.ui.Widget;

public class WidgetScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener
{
  /**
   * Default display, used for the size in overlay mode.
   */
  private Display               display;
  /**
   * The single page row, set by addView and null until then.
   */
  private LinearLayout          container;
  private GestureDetector       gestureDetector;


  /** horizontal scroll position */
  private int                   scrollPosition        = 0;

  /** mode given at construction */
  private int                   startMode             = 0;

  /**
   * Cached child count refreshed by lookups and by resize; onFling bounds its forward step by it.
   */
  private int                   childCount            = 0;
  /**
   * Position of the visible page within container.
   */
  private int                   currentIndex          = 0;
  /**
   * Raw x where the current drag started, recorded on its first move event.
   */
  private float                 downX                 = 0;
  /**
   * Stays true until the first move of a drag records downX, and is set back to true on release.
   */
  private boolean               touchReady            = true;

  private HitTester             widgetTouchListener;
  /**
   * Told to refresh after each swipe or fling.
   */
  private Repaintable                  listener;
  /**
   * Size last applied by resize, taken before the widget bar is subtracted; an unchanged size
   * skips the relayout.
   */
  private int                   lastWidth;
  private int                   lastHeight;
  /**
   * Width of one page, which converts a page index into a scroll offset.
   */
  private int                   widgetWidth;
  private float                 lastTouchX;

  private boolean               gestureEnabled        = true;


  /**
   * Sets up no gesture detector or touch listener; the int constructor adds them. The
   * refreshLayout call here can only set this view's own layout params, because container is still
   * null.
   */
  public WidgetScrollView()
  {
    super(MIDlet.getContext());

    widgetWidth = 0;
    display = ((WindowManager) MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    refreshLayout();
  }


  public WidgetScrollView(final int startMode)
  {
    this();

    this.startMode = startMode;
    // Read here because the chained refreshLayout sets widgetWidth only when a container exists,
    // which it does not yet.
    widgetWidth = WidgetContainer.getWidgetsWidth();

    gestureDetector = new GestureDetector(this);

    setOnTouchListener(this);
  }


  /**
   * Returns the position of the child widget with the given id, or -1 when the id is null or not
   * found; children that are not widgets are skipped.
   */
  private int indexOfWidgetId(final String widgetId)
  {
    if (widgetId == null) return -1;

    // Every lookup refreshes childCount, so the swipe bound in onFling uses the count from the last
    // lookup or resize.
    childCount = container.getChildCount();

    for (int index = 0; index < childCount; index++)
    {
      View view = container.getChildAt(index);

      if (view instanceof Widget)
      {
        if (((Widget) view).getWidgetId().equals(widgetId))
        {
          return index;
        }
      }
    }

    return -1;
  }


  /**
   * Matches by identity, not equals, and returns -1 when the view is not in the row.
   */
  private int indexOfView(final View view)
  {
    childCount = container.getChildCount();

    for (int index = 0; index < childCount; index++)
    {
      if (view == container.getChildAt(index)) return index;
    }

    return -1;
  }


  private void notifyPageChanged()
  {
    if (listener != null)
    {
      listener.refresh();
    }
  }


  /**
   * Every added child is taken as the page row and must be a LinearLayout; a HorizontalScrollView
   * holds just one direct child.
   */
  @Override
  public void addView(final View child)
  {
    super.addView(child);

    container = (LinearLayout) child;
  }


  /**
   * Same scan as indexOfWidgetId, but returns the widget itself or null.
   */
  public Widget findWidgetById(final String widgetId)
  {
    Widget widget;

    if (widgetId != null)
    {
      childCount = container.getChildCount();

      for (int index = 0; index < childCount; index++)
      {
        View view = container.getChildAt(index);

        if (view instanceof Widget)
        {
          widget = (Widget) view;
          if (widget.getWidgetId().equals(widgetId)) return widget;
        }
      }
    }

    return null;
  }


  public void refreshLayout()
  {
    resize(false);
  }


  public void resize(final boolean overlay)
  {
    // Overlay mode sizes to the whole display minus MIDlet.statusBarHeight; otherwise it uses the widget area
    // from WidgetContainer.
    int width = (overlay) ? display.getWidth() : WidgetContainer.getWidgetsWidth();
    int height = (overlay) ? display.getHeight() - MIDlet.statusBarHeight : WidgetContainer.getWidgetsHeight();

    // Nothing happens unless the computed size differs from the last one applied.
    if (lastWidth != width || lastHeight != height)
    {
      lastWidth = width;
      lastHeight = height;

      boolean naturalOrientation = MIDlet.getRotation() == Surface.ROTATION_0;
      ViewGroup.LayoutParams params = getLayoutParams();

      // Outside the natural rotation, or in overlay mode, the widget bar height is subtracted; for
      // example, a 1200 px height with a 100 px bar leaves 1100 px for each page.
      if (!naturalOrientation || overlay)
      {
        height -= WidgetContainer.widgetBarHeight;
      }

      if (params != null)
      {
        // In natural orientation the width follows the parent; rotated, it is fixed to the
        // computed width.
        if (naturalOrientation)
        {
          params.height = height;
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else
        {
          params.height = height;
          params.width = width;
        }
      }
      else
      {
        if (naturalOrientation)
        {
          setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        else
        {
          setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
      }

      // Each page gets the full height and width, so one page fills the viewport and widgetWidth
      // becomes the page step. Every child must be a Widget, because each one receives setSize.
      if (container != null)
      {
        childCount = container.getChildCount();

        for (int index = 0; index < childCount; index++)
        {
          View view = container.getChildAt(index);
          params = view.getLayoutParams();

          if (height > 0)
          {
            if (params != null)
            {
              params.height = height;
            }

            view.setMinimumHeight(height);
          }

          if (width > 0)
          {
            if (params != null)
            {
              params.width = width;
            }

            widgetWidth = width;
            view.setMinimumWidth(width);
          }

          ((Widget) view).setSize(width, height);
        }
      }
    }
  }


  /**
   * currentIndex is checked against the child count first, since a removal can leave it past the
   * last child.
   */
  public boolean isCurrentView(final View view)
  {
    return container.getChildCount() > currentIndex && view == container.getChildAt(currentIndex);
  }


  /**
   * getChildAt returns null when currentIndex is out of range, and refreshCurrentView checks for
   * that.
   */
  public View getCurrentView()
  {
    return container.getChildAt(currentIndex);
  }


  public int getScrollViewCount()
  {
    return container.getChildCount();
  }


  public void refreshCurrentView()
  {
    View view = getCurrentView();
    if (view != null)
    {
      setCurrentView(view);
    }
  }


  @Override
  public boolean onDown(final MotionEvent e)
  {
    return false;
  }


  @Override
  public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
  {
    if (gestureEnabled) return false;

    boolean intercept = true;

    if (e1 == null || e2 == null) return false;

    // For example, a fling from x 800 to x 400 (400 px) faster than 300 px/s steps one page
    // forward. An unmatched fling still scrolls to the current page and notifies the listener, but
    // returns false.
    if (e1.getX() - e2.getX() > 300 && Math.abs(velocityX) > 300)
    {
      if (currentIndex < childCount)
      {
        currentIndex++;
      }
    }
    else
    {
      if (e2.getX() - e1.getX() > 300 && Math.abs(velocityX) > 300)
      {
        if (currentIndex > 0)
        {
          currentIndex--;
        }
      }
      else
      {
        intercept = false;
      }
    }

    scrollPosition = currentIndex * widgetWidth;
    smoothScrollTo(0, scrollPosition);
    notifyPageChanged();

    return intercept;
  }


  /**
   * A touch-down inside the tester's area is taken by the scroll view, so its children do not
   * receive it; other events follow the default interception.
   */
  @Override
  public boolean onInterceptTouchEvent(final MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (widgetTouchListener != null)
      {
        if (widgetTouchListener.contains((int) event.getX(), (int) event.getY()))
        {
          return true;
        }
      }
    }

    return super.onInterceptTouchEvent(event);
  }


  @Override
  public void onLongPress(final MotionEvent e)
  {}


  @Override
  public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
  {
    return false;
  }


  @Override
  public void onShowPress(final MotionEvent e)
  {}


  @Override
  public boolean onSingleTapUp(final MotionEvent e)
  {
    return false;
  }


  @Override
  public boolean onTouch(final View view, final MotionEvent event)
  {
    // When the detector consumes the event, the swipe logic below is skipped; otherwise the swipe
    // logic below handles it.
    if (gestureDetector.onTouchEvent(event))
    {
      return true;
    }

    boolean returnValue = false;

    // Raw screen x is used, so the measured distance does not shift as the view itself scrolls.
    int x = (int) event.getRawX();

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        break;

      case MotionEvent.ACTION_MOVE:
        if (touchReady)
        {
          downX = x;
          touchReady = false;
        }

        break;

      case MotionEvent.ACTION_UP:
        // A tap without any move leaves touchReady set, so downX equals the release x and the
        // distance is zero.
        if (touchReady) downX = x;
        touchReady = true;
        lastTouchX = x;

        // A swipe must exceed a tenth of the page width; with 1080 px pages, moving the finger
        // left more than 108 px advances one page.
        int threshold = widgetWidth / 10;

        if (downX - lastTouchX > threshold)
        {
          // The forward step stops at the last child.
          if (currentIndex < container.getChildCount() - 1)
          {
            currentIndex++;
            getCurrentView();
            MIDlet.hideKeyboard(null);
          }
        }
        else
        {
          if (lastTouchX - downX > threshold)
          {
            if (currentIndex > 0)
            {
              currentIndex--;
              getCurrentView();
              MIDlet.hideKeyboard(null);
            }
          }
        }

        // Whether or not the page changed, the view scrolls to the page start, the listener is
        // notified, and the event is consumed.
        scrollPosition = currentIndex * widgetWidth;
        smoothScrollTo(scrollPosition, 0);
        notifyPageChanged();

        returnValue = true;
        break;
    }

    return returnValue;
  }


  /**
   * Keeps the same page visible when an earlier page is removed; for example, removing page 1
   * while on page 3 moves currentIndex to 2. Views that are not in the row are ignored.
   */
  @Override
  public void removeView(final View view)
  {
    int index = indexOfView(view);

    if (index != -1)
    {
      if (currentIndex > index)
      {
        currentIndex--;
      }

      container.removeView(view);
    }
  }


  /**
   * Focuses the view and, if it is in the row, makes it current. The scroll uses scrollTo inside a
   * post, so the jump is not animated and runs later from the UI thread's queue.
   */
  public void setCurrentView(final View view)
  {
    view.requestFocus();

    final int index = indexOfView(view);

    if (1 != currentIndex)
    {
      MIDlet.hideKeyboard(null);
    }

    if (index != -1)
    {
      currentIndex = index;
      scrollPosition = index * widgetWidth;

      final WidgetScrollView scrollView = this;

      post(new Runnable()
      {
        @Override
        public void run()
        {
          scrollView.scrollTo(scrollPosition, 0);
        }
      });
    }
  }

  /**
   * find widget with id and set current view in the
   * horizontal scrollview
   * 
   * @param widgetId widgetID
   */
  public void setCurrentWidgetById(final String widgetId)
  {
    // A null or unknown id gives -1, so the current page stays unchanged.
    int index = indexOfWidgetId(widgetId);
    int count = container.getChildCount();

    childCount = count;

    // check boundings
    if (index >= 0 && index < count)
    {
      setCurrentView(container.getChildAt(index));
    }
  }


  public void setListener(final Repaintable repaintable)
  {
    listener = repaintable;
  }


  public void setWidgetSystemTouchListener(final HitTester tester)
  {
    widgetTouchListener = tester;
  }
}
