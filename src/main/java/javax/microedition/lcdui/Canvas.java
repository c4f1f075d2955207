/*
 * Adapts an Android View to a J2ME-style drawing canvas. Each constructor records the default
 * display's size in static fields and builds a gesture detector whose fling callback stores
 * velocities. On each draw the Android canvas is wrapped in a reused Graphics before the abstract
 * paint runs. repaint and setViewport reset that Graphics clip, then invalidate directly on
 * DisplayManager's UI thread or post the invalidation from any other thread. Trackball motion
 * becomes game-action callbacks, and touch events feed the detector so getOffset and getWeight can
 * report the last fling.
 */
package javax.microedition.lcdui;

import android.graphics.Rect;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.core.ViewOptions;
import app.ui.Layoutable;
import app.ui.Visualisation;
import app.ui.Widget;

import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends View implements Displayable, Layoutable {
   /**
    * Null until setFrameLayout(true); once set, getLayoutView returns it and isEnabled and
    * isSelectable defer to it.
    */
   public WidgetContainer frameLayout;
   /**
    * Static, so it is shared by all canvases; each constructor overwrites both values from the
    * default display.
    */
   static int screenHeight;
   static int screenWidth;
   public Display display;
   /**
    * Event time of the latest ACTION_MOVE (action 2) passed to handleTouchEvent.
    */
   protected long lastMoveTime;
   /**
    * Fling velocities from GestureDetector, in pixels per second; cleared when a new touch starts.
    */
   protected float flingVelocityX;
   protected float flingVelocityY;
   protected GestureDetector gestureDetector;
   /**
    * Created by the first onDraw and reused after that; repaint and setViewport change its clip
    * only once it exists.
    */
   private Graphics graphics;
   /**
    * Trackball movement summed since the last direction action fired.
    */
   private float trackballX;
   private float trackballY;
   private MotionEvent lastNativeEvent;
   private final GestureDetector.SimpleOnGestureListener gestureListener;
   private Ticker ticker;

   protected Canvas() {
      super(MIDlet.getContext());
      this.graphics = null;
      this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
         @Override
         public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            Canvas.this.flingVelocityX = velocityX;
            Canvas.this.flingVelocityY = velocityY;
            return true;
         }
      };
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      // "window" is the Android window service name; its default display supplies the screen size.
      if (this.display == null) {
         this.display = ((WindowManager)MIDlet.getContext().getSystemService("window")).getDefaultDisplay();
      }

      screenWidth = this.display.getWidth();
      screenHeight = this.display.getHeight();
      // handleTouchEvent feeds this detector, so flings are only seen for events passed through
      // that method.
      this.gestureDetector = new GestureDetector(MIDlet.getContext(), this.gestureListener);
   }

   public void onSelectionChanged(Command item) {
   }

   /**
    * J2ME's addCommand. This canvas shows no commands and keeps no command listener (see
    * setCommandListener), so nothing is kept.
    */
   public void addCommand(Command command) {
   }

   @Override
   public void close() {
   }

   @Override
   public void dismiss2() {
      throw new RuntimeException("Not implemented!");
   }

   @Override
   public Object getContentView() {
      return null;
   }

   // Only the codes 1, 2, 5, 6 and 8 are game actions; everything else maps to 0.
   public int getGameAction(int keyCode) {
      switch (keyCode) {
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
         case 4:
         case 7:
         default:
            return 0;
         case 5:
            return 5;
         case 6:
            return 6;
         case 8:
            return 8;
      }
   }

   protected int getDisplayHeight() {
      return this.display.getHeight();
   }

   public MotionEvent getLastNativeEvent() {
      return this.lastNativeEvent;
   }

   public View getLayoutView() {
      // Callers that lay out the canvas get the wrapping container when one was requested,
      // otherwise the canvas itself.
      return (View)(this.frameLayout == null ? this : this.frameLayout);
   }

   public Ticker getTicker() {
      return this.ticker;
   }

   public String getTitle() {
      return null;
   }

   @Override
   public Object getView() {
      return this;
   }

   @Override
   public Visualisation getVisualisationMode() {
      return null;
   }

   @Override
   public Widget getWidget() {
      return null;
   }

   @Override
   public String getWidgetId() {
      return null;
   }

   @Override
   public boolean isEnabled(Object view) {
      // With no frame layout every view counts as enabled; otherwise the result of
      // frameLayout.addFrameView decides.
      return this.frameLayout == null ? true : this.frameLayout.addFrameView(view);
   }

   @Override
   public boolean isSelectable(Object view) {
      return this.frameLayout == null ? true : this.frameLayout.hideFrameView(view);
   }

   @Override
   public boolean isShown() {
      return super.isShown();
   }

   public boolean isTraversable() {
      return true;
   }

   protected void onGameAction(int gameAction) {
   }

   protected void onHidden() {
   }

   protected void onShowRegion(int x1, int y1, int x2, int y2) {
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Forwards Android size changes to onResize, so subclasses only need to override that hook.
      this.onResize(w, h);
   }

   /**
    * Final, so showing always triggers a full repaint through repaint().
    */
   public final void onShow() {
      this.repaint();
   }

   public void onResize(int newWidth, int newHeight) {
   }

   protected void onPointerPressed(int x, int y) {
   }

   protected void onPointerDragged(int x, int y, int dx, int dy) {
   }

   /**
    * Single-touch drag to x, y. Like J2ME's pointerDragged, the base canvas ignores it.
    */
   protected void onPointerDragged(int x, int y) {
   }

   protected void onPointerReleased(int x, int y) {
   }

   @Override
   public void onResume() {
   }

   @Override
   protected void onDraw(android.graphics.Canvas canvas) {
      // The first draw creates the Graphics; later draws rebind it to the new Android canvas and
      // current size and take the clip from the canvas clip bounds, which replaces any clip set by
      // repaint or setViewport.
      if (this.graphics == null) {
         this.graphics = new Graphics(canvas, this.getWidth(), this.getHeight());
      } else {
         this.graphics.canvas = canvas;
         this.graphics.canvasWidth = this.getWidth();
         this.graphics.canvasHeight = this.getHeight();
         this.graphics.clip = canvas.getClipBounds();
      }

      this.paint(this.graphics);
   }

   protected abstract void paint(final Graphics arg1);

   protected void onHideRegion(int left, int top, int right, int bottom) {
   }

   protected void onKeyPressed(int keyCode, int gameAction) {
   }

   protected void postOnUi(Runnable command) {
      // View.post runs the command later on the thread that owns this view.
      this.post(command);
   }

   protected void postRepaint() {
      // postInvalidate can be called from any thread, unlike invalidate.
      super.postInvalidate();
   }

   @Override
   public boolean onTrackballEvent(MotionEvent event) {
      // Action 0 is ACTION_DOWN, the trackball press, which fires game action 8.
      if (event.getAction() == 0) {
         this.onGameAction(8);
      } else {
         // Movement is accumulated until it passes a threshold, then turned into a direction action.
         this.trackballX = this.trackballX + event.getX();
         this.trackballY = this.trackballY + event.getY();
         // X and Y are checked on their own, so one diagonal roll can fire two actions. Example:
         // two moves of 0.15 on X sum to 0.3, which is over 0.2, so action 5 fires and X resets to
         // 0.
         if (this.trackballX > 0.2F) {
            this.onGameAction(5);
            this.trackballX = 0.0F;
         } else if (this.trackballX < -0.2F) {
            this.onGameAction(2);
            this.trackballX = 0.0F;
         }

         if (this.trackballY > 0.2F) {
            this.onGameAction(6);
            this.trackballY = 0.0F;
         } else if (this.trackballY < -0.2F) {
            this.onGameAction(1);
            this.trackballY = 0.0F;
         }
      }

      // Every trackball event is reported as consumed.
      return true;
   }

   public void setCommandListener(CommandListener listener) {
   }

   @Override
   public void setFrameLayout(boolean addLayout) {
      // Passing false keeps any existing frame layout.
      if (addLayout) {
         this.frameLayout = new WidgetContainer();
         this.frameLayout.addFrameView(this);
      }
   }

   public void setHeight(int height) {
      // Only sets a minimum height; the layout may still make the view taller.
      this.setMinimumHeight(height);
   }

   @Override
   public void setTicker(Ticker ticker2) {
      if (ticker2 != null) {
         // The ticker can be cancelled unless the display reports widget mode 1.
         ticker2.setCancelable(DisplayManager.getDisplay(null).getWidgetMode() != 1);
      }

      // The old ticker is dismissed before a new one is shown; passing null just removes the
      // current one.
      if (this.ticker != null) {
         this.ticker.dismiss();
         this.ticker = null;
      }

      if (ticker2 != null) {
         this.ticker = ticker2;
         this.ticker.show();
      }
   }

   public void setTitle(String title) {
   }

   public void setVisualisationMode(Visualisation mode) {
   }

   public void setViewport(int x, int y, int width, int height) {
      // Does nothing until DisplayManager exists and knows its UI thread.
      if (DisplayManager.instance != null && DisplayManager.instance.uiThread != null) {
         int targetWidth = x + width;
         int targetHeight = y + height;
         // The clip's right and bottom edges are clamped to the view size. Example: x 10 and width
         // 300 on a 240-wide view gives right 240.
         if (targetWidth > this.getWidth()) {
            targetWidth = this.getWidth();
         }

         if (targetHeight > this.getHeight()) {
            targetHeight = this.getHeight();
         }

         if (this.graphics != null) {
            Rect clip = this.graphics.clip;
            clip.left = x;
            clip.top = y;
            clip.right = targetWidth;
            clip.bottom = targetHeight;
         }

         // invalidate is only allowed on the UI thread, so other threads use postInvalidate for
         // the same region.
         if (DisplayManager.instance.uiThread != Thread.currentThread()) {
            super.postInvalidate(x, y, targetWidth, targetHeight);
         } else {
            super.invalidate(x, y, targetWidth, targetHeight);
         }
      }
   }

   public void setWidth(int width) {
      this.setMinimumWidth(width);
   }

   @Override
   public void refreshView() {
   }

   @Override
   public void showOver(Displayable parent, int depth, ViewOptions options) {
      throw new RuntimeException("Not implemented!");
   }

   public void repaint() {
      // Same guard and thread choice as setViewport, with the clip widened to the whole view.
      if (DisplayManager.instance != null && DisplayManager.instance.uiThread != null) {
         if (this.graphics != null) {
            Rect clip = this.graphics.clip;
            clip.left = 0;
            clip.top = 0;
            clip.right = this.getWidth();
            this.graphics.clip.bottom = this.getHeight();
         }

         if (DisplayManager.instance.uiThread != Thread.currentThread()) {
            super.postInvalidate();
         } else {
            super.invalidate();
         }
      }
   }

   public void handleTouchEvent(MotionEvent event) {
      this.gestureDetector.onTouchEvent(event);
      this.lastNativeEvent = event;
      int action = event.getAction();
      // Action 261 is ACTION_POINTER_2_DOWN, a second finger going down. Events other than that or
      // ACTION_DOWN return early and keep the last fling velocities; only ACTION_MOVE updates
      // lastMoveTime.
      if (action != 0 && action != 261) {
         if (event.getAction() == 2) {
            this.lastMoveTime = event.getEventTime();
         }
         return;
      }

      // A new touch resets the last fling velocity.
      this.flingVelocityX = 0.0F;
      this.flingVelocityY = 0.0F;
   }

   @Override
   public float getOffset() {
      // Converts the vertical fling velocity from pixels per second to pixels per millisecond.
      // Example: 1500 px/s gives 1.5.
      return this.flingVelocityY / 1000.0F;
   }

   @Override
   public float getWeight() {
      // Same scaling as getOffset, applied to the horizontal fling velocity.
      return this.flingVelocityX / 1000.0F;
   }
}
