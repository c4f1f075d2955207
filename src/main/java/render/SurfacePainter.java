/*
 * Renders the map overlay onto a SurfaceView by locking a hardware canvas and wrapping it in a
 * reused Graphics object. Each frame is painted either by the host MapSurface or through an
 * attached TrackWorker animation. Redraw requests from requestRedraw, setViewport, repaint, onDraw
 * and the surface-created post all end in paintRegion. paintRegion claims the rendering flag under
 * the object lock, paints, posts the canvas and clears the flag in finally. Animations pass
 * through the display's callSerially into applyAnimation, which drives the worker on the scheduler
 * executor. Visibility changes reach the view only after passing through the scheduler and then
 * the view's queue twice.
 */
package render;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.overlay2.MapSurface;
import app.overlay2.ScreenSurface;
import app.overlay2.TrackWorker;
import app.ui.Layer2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

/**
 * A SurfaceView that paints the map overlay through a Graphics canvas, and the most recently created
 * instance is kept in a static field. Painting runs on the scheduler executor, and the rendering
 * flag keeps frames from overlapping.
 */
public class SurfacePainter extends SurfaceView implements SurfaceHolder.Callback, ScreenSurface, Layer2, Runnable {

    private static SurfacePainter instance;

    /**
     * This is a static field, so changing it redirects the redraw, viewport, animation and
     * visibility tasks of every instance.
     */
    public static ExecutorId scheduler = ExecutorId.BACKGROUND;
    /**
     * Volatile so that the unlocked checks in requestRedraw and paintRegion see the latest value
     * from other threads.
     */
    volatile boolean rendering;

    int visibility = View.VISIBLE;

    private final SurfaceHolder holder;
    /**
     * Created on the first frame and reused afterwards. refresh4 and redrawRect set its clip
     * rectangle before each paint.
     */
    private Graphics painterCanvas;

    private TrackWorker animation;
    private Canvas surfaceCanvas;
    /**
     * Set after the first frame whose canvas was locked successfully, and reported by isActive.
     */
    private boolean drawn;
    private final MapSurface host;

    public SurfacePainter(MapSurface host) {
        super(MIDlet.getContext());
        this.holder = getHolder();
        // An opaque 32-bit format with no alpha channel.
        this.holder.setFormat(PixelFormat.RGBX_8888);
        this.holder.setSizeFromLayout();
        this.holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.host = host;
        SurfacePainter.instance = this;
    }

    final void runOnUi(Runnable task) {
        this.post(task);
    }

    private void paintFrame(Canvas c) {
        if (painterCanvas == null) {
            // A locked canvas can differ from frame to frame, so later frames swap in the new
            // canvas and the current view size.
            this.painterCanvas = new Graphics(c, this.getWidth(), this.getHeight());
        } else {
            this.painterCanvas.canvas = c;
            this.painterCanvas.canvasWidth = this.getWidth();
            this.painterCanvas.canvasHeight = this.getHeight();
        }
        this.painterCanvas.setColor(0x0FFFFFF);
        // There are three cases. A running animation paints on this thread. An animation that is
        // alive but not running has its draw task sent to the BACKGROUND executor. With no live
        // animation, the host paints.
        if (animation != null && animation.isAlive()) {
            if (animation.isRunning()) {
                animation.createPaintTask(painterCanvas);
            } else {
                TaskExecutor.runOn(animation.createDrawTask(painterCanvas), ExecutorId.BACKGROUND);
            }
        } else {
            drawCanvas(painterCanvas);
        }
    }

    private void applyAnimation(final Object bitmaps) {
        if (bitmaps == null) {
            // A null argument first stops tracking on the current animation before the field is
            // cleared.
            dismiss();
        }
        final SurfacePainter self = this;
        TaskExecutor.runOn(new Runnable() {
            @Override
            public void run() {
                if (bitmaps != null) {
                    // The object must be a TrackWorker, otherwise the cast throws
                    // ClassCastException on the scheduler thread.
                    animation = (TrackWorker) bitmaps;
                    animation.setSurface(self);
                    animation.setPaused(true);
                } else {
                    animation = null;
                }
                // drive the animation on this worker while it is alive and the view is visible
                if (animation != null && animation.isRunning() && animation.getProgress() != 3) {
                    // This loop holds the scheduler thread until the worker dies or the view is
                    // hidden. Clearing the field afterwards makes paintFrame fall back to host
                    // painting.
                    while (animation.isAlive() && self.isShown()) {
                        animation.startTracking();
                        animation.run();
                    }
                    animation = null;
                }
            }
        }, scheduler);
    }

    public void requestRedraw() {
        // Skipped while a frame is in progress or before DisplayManager.getDisplay(null) is available.
        if (rendering || DisplayManager.getDisplay(null) == null) return;
        // Runs this object on the scheduler, which leads to run, then refresh4, then paintRegion.
        TaskExecutor.runOn(this, scheduler);
    }

    public void drawCanvas(Graphics g) {
        host.paintOverlay(g);
    }

    @Override
    public boolean isActive2() {
        // While this is true, onShow, stop and setViewport skip their redraws, leaving frames to
        // the animation.
        return animation != null && animation.isAlive() && !animation.isReady();
    }

    @Override
    public void onShow() {
        if (!isActive2()) requestRedraw();
    }

    @Override
    public void setViewport(final int x, final int y, final int width, final int height) {
        if (isActive2() || DisplayManager.getDisplay(null) == null) return;
        TaskExecutor.runOn(new Runnable() {
            @Override
            public void run() {
                redrawRect(x, y, width, height);
            }
        }, scheduler);
    }

    @Override
    public boolean isActive() {
        return drawn;
    }

    @Override
    public void stop() {
        if (!isActive2()) {
            requestRedraw();
        }
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void dismiss() {
        // Only tracking is stopped. The animation field keeps its reference until applyAnimation
        // clears it.
        if (animation != null) animation.stopTracking();
    }

    public Object getCurrentAnimation() {
        return animation;
    }

    @Override
    public int getLayerZPosition() {
        return host.getLayerZPosition();
    }


    @Override
    public int getScreenHeight() {
        return getHeight();
    }


    @Override
    public int getScreenWidth() {
        return getWidth();
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    public void paintRegion(Rect region) {
        // This fast check avoids taking the lock while a frame is in progress. The synchronized
        // test-and-set below ensures that only one thread claims the frame.
        if (rendering) return;
        // Painting requires the view to be shown and the surface to be valid and finished being
        // created.
        if (isShown() && this.getHolder().getSurface().isValid() && !this.getHolder().isCreating()) {
            synchronized (this) {
                if (rendering) return;
                rendering = true;
            }
            Canvas canvas = null;
            try {
                canvas = this.getHolder().getSurface().lockHardwareCanvas();
                this.surfaceCanvas = canvas;
                if (canvas != null) {
                    paintFrame(canvas);
                    drawn = true;
                }
            } catch (Throwable ex) {
                AppLog.writeLog("ERR: " + ex);
            } finally {
                try {
                    // The surface can be destroyed while painting, so the canvas is posted only if
                    // the surface is still valid.
                    if (canvas != null && getHolder().getSurface().isValid()) {
                        getHolder().getSurface().unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable th) {
                    AppLog.logErrorTrace("unlock error ", th);
                }
                // Cleared in finally so that a failed frame cannot block every later redraw.
                rendering = false;
            }
        }
    }

    @Override
    public String toString() {
        return "2DPainter";
    }

    @Override
    public void attachAnimation(Object bitmaps, MapSurface utils) {
        this.setAnimation(bitmaps);
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void repaint() {
        refresh4();
    }

    public void refresh4() {
        // Nothing is painted until DisplayManager.instance and its v field exist.
        if (DisplayManager.instance == null || DisplayManager.instance.uiThread == null) return;
        // The clip is reset to the full view, so a partial clip left by redrawRect does not carry
        // over into a full repaint.
        if (painterCanvas != null) {
            painterCanvas.clip.left = 0;
            painterCanvas.clip.top = 0;
            painterCanvas.clip.right = this.getWidth();
            painterCanvas.clip.bottom = this.getHeight();
        }
        paintRegion(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paintRegion(null);
    }

    @Override
    public void run() {
        refresh4();
    }

    /**
     * The third and fourth arguments are used as extents added to clipX and clipY. With clipX 100
     * and an extent of 500 on a 480 px wide view, right becomes 600 and is clamped to 480. Left
     * and top are not clamped.
     */
    public void redrawRect(int clipX, int clipY, int x, int y) {
        if (DisplayManager.instance == null || DisplayManager.instance.uiThread == null) return;
            int right = clipX + x, bottom = clipY + y;
            if (right > this.getWidth()) right = this.getWidth();
            if (bottom > this.getHeight()) bottom = this.getHeight();
            if (painterCanvas != null) {
                painterCanvas.clip.left = clipX;
                painterCanvas.clip.top = clipY;
                painterCanvas.clip.right = right;
                painterCanvas.clip.bottom = bottom;
            }
            // Null is passed when no Graphics exists yet.
            paintRegion(painterCanvas != null ? painterCanvas.clip : null);
        }

    @Override
    public void setAnimation(final Object bitmaps) {
        // Routed through DisplayManager.getDisplay(null), which must not be null at this point.
        DisplayManager.getDisplay(null).callSerially(new Runnable() {
            @Override
            public void run() {
                applyAnimation(bitmaps);
            }
        });

    }

    @Override
    public void setVisibility(int visibility) {
        // The change is applied asynchronously, so isShown may still report the old state right
        // after this call returns.
        TaskExecutor.runOn(new DeferredVisibility(visibility), scheduler);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Posting this paints the first frame from the UI thread as soon as the surface exists.
        post(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }


    // hops from the scheduler to the view's queue before changing visibility
    class DeferredVisibility implements Runnable {
        private final int visibility;

        DeferredVisibility(int v) {
            visibility = v;
        }

        @Override
        public void run() {

// The first hop goes onto the view's message queue.
SurfacePainter.this.post(new VisibilityTask());
        }

        class VisibilityTask implements Runnable {
            @Override
            public void run() {
            final int v=visibility;
                // runOnUi posts again, so the change lands after a second trip through the queue.
                SurfacePainter.this.runOnUi(() -> applyVisibility(v));
            }

            private void applyVisibility(int v) {
                // Calling SurfaceView's implementation directly bypasses the override above, which
                // would otherwise schedule yet another deferred change.
                SurfacePainter.super.setVisibility(v);
            }
        }
    }
}
