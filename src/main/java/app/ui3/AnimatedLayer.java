/*
 * Implements a timed drawing worker that owns an offscreen Image and draws it at its box, shifted
 * by a margin. isRunning compares elapsed() with duration under the current mode. Mode 1 counts
 * painted frames, mode 2 measures clock time from the first paint, and mode 3 paints once with no
 * pacing. createPaintTask advances that clock, paints and sleeps out the rest of frameDelay. run
 * either hands the layer box to the ScreenSurface (directRender) or loops createPaintTask until
 * isRunning fails, then resets. paint draws only after createBuffer or createBufferSized has made
 * the image.
 */
package app.ui3;

import app.core.ShadowCanvas;
import app.overlay2.ScreenSurface;
import app.overlay2.TrackWorker;
import settings.AppSettings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedLayer implements TrackWorker {
    public Image image;
    /**
     * volatile, so a stopTracking call on one thread is seen by the isRunning loop that run
     * executes on another.
     */
    public volatile boolean stopRendering;
    protected ScreenSurface canvas;
    protected boolean ready;
    public boolean alive;
    public int frameCount;
    protected boolean fromScreen;
    public boolean suspended;
    public int mode;
    protected int duration;
    /**
     * Mode 1: number of createPaintTask calls so far. Mode 2: the now() value of the first paint,
     * or -1 before it. Mode 3: stays 0.
     */
    protected long startTime;
    /**
     * Set at construction, so the first frame's delay is measured from when the layer was created.
     */
    private long lastTime = now();
    public boolean active = true;
    public boolean valid = true;
    /**
     * Allows the single extra pass in mode 2; setMode does not clear it, so a restarted timer gets
     * no second extra pass.
     */
    protected boolean finishedOnce = false;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int frameDelay;
    /**
     * Grows the buffer by this amount on every side and moves the draw origin up and left by the
     * same amount.
     */
    protected int margin;
    protected boolean directRender;

    public AnimatedLayer(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        // Short form: margin 0, the fifth argument as frameDelay, duration 0, mode 1 (frame
        // counting) and direct rendering.
        this(paramInt1, paramInt2, paramInt3, paramInt4, 0, paramInt5, 0, 1, true);
    }

    public AnimatedLayer(int x, int y, int width, int height, int frameDelay, int duration, int mode, boolean directRender) {
        this(x, y, width, height, 0, frameDelay, duration, mode, directRender);
    }

    public AnimatedLayer(int x, int y, int width, int height, int margin, int frameDelay, int duration, int mode, boolean directRender) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.frameDelay = frameDelay;
        this.margin = margin;
        this.directRender = directRender;

        setMode(duration, mode);
    }

    /**
     * Every timing value comes from this clock. Thread.sleep in createPaintTask treats differences
     * of it as milliseconds.
     */
    public static final long now() {
        return AppSettings.instance.getTime();
    }

    /**
     * Mode 2 returns the clock time since the first paint, or 0 before it. Other modes return
     * startTime as stored. Example: mode 1 after 5 paints returns 5, so with duration 5 isRunning
     * turns false.
     */
    private int elapsed() {
        long remaining;

        if (mode == 2) {
            if (startTime < 0L) {
                return 0;
            } else {
                remaining = now() - startTime;
            }
        } else {
            remaining = startTime;
        }

        // The cast truncates to int, so spans beyond Integer.MAX_VALUE wrap.
        return (int) remaining;
    }

    protected void onLayout(int i, int j2) {
    }

    @Override
    public void setSurface(ScreenSurface surface) {
        canvas = surface;
    }

    protected void onRender(int x, int y, int width, int height) {
    }

    @Override
    public void stopTracking() {
        stopRendering = true;
    }

    /**
     * Dropping the image makes paint a no-op until a new buffer is created. Returning this lets
     * callers post the layer as the next task.
     */
    public Runnable reset() {
        frameCount = 0;
        image = null;
        alive = false;
        return this;
    }

    @Override
    public void setPaused(boolean paused) {
        alive = paused;
    }

    /**
     * The first argument is the duration and the second the mode. startTime restarts at 0, or at
     * -1 in mode 2, meaning "not started yet".
     */
    public void setMode(int paramInt1, int paramInt2) {
        mode = paramInt2;
        startTime = 0L;
        if (mode == 2) {
            duration = paramInt1;
            startTime = -1L;
        } else {
            duration = paramInt1;
        }
    }

    @Override
    public Runnable createPaintTask(Graphics paramGraphics) {
        // The count drops toward zero but never below it.
        if (frameCount > 0)
            frameCount--;
        // Mode 2 stamps its start only on the first call, while startTime is still negative.
        if (mode == 1) {
            startTime++;
        } else if ((mode == 2) && (startTime < 0L)) {
            startTime = now();
        }
        // Mode 3 paints with no frame pacing and returns null, so the caller gets no follow-up
        // task.
        if (mode == 3) {
            try {
                paint(paramGraphics);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
        try {
            paint(paramGraphics);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Example: frameDelay 40 and 15 spent since the last frame gives a sleep of 25. 50 spent
        // gives -10, so there is no sleep. An interrupted sleep is ignored.
        long l = frameDelay - (now() - lastTime);
        if (l > 0L) {
            try {
                Thread.sleep(l);
            }
            catch (Exception localException1) {
            }
        }
        // Stamped after the sleep, so the next frame's delay counts from the end of this one.
        lastTime = now();


        return this;
    }

    @Override
    public boolean isRunning() {
        // A stop request wins over any remaining duration and also clears alive.
        if (stopRendering) {
            alive = false;
            return false;
        }

        boolean remaining = elapsed() < duration;
        // in mode 2 one extra pass runs after the time has run out
        if (!remaining && !finishedOnce && mode == 2) {
            finishedOnce = true;
            remaining = true;
        }

        // alive mirrors the answer; run reads it to decide between a viewport and a full repaint.
        alive = remaining;
        return remaining;
    }

    protected void onAnimate(int i, int j1) {

    }

    protected void onUpdate(int i, int j1) {
    }

    /**
     * Buffers from createBufferSized are screen-sized and drawn at the origin. Others are drawn at
     * the margin-adjusted corner that createBuffer translated to.
     */
    public void paint(Graphics paramGraphics) {
        if ((paramGraphics == null) || (image == null))
            return;


        if (fromScreen) {
            paramGraphics.drawImage(image, 0, 0, 0);
        } else {
            paramGraphics.drawImage(image, x - margin, y - margin, 0);
        }
    }

    public float scaleX(float f) {
        return AppSettings.instance.sineEase(f);
    }

    public float scaleY(float f) {
        return AppSettings.instance.decelerate(f);
    }

    public int getTotalWidth() {
        return height + margin * 2;
    }

    public int getTotalHeight() {
        return width + margin * 2;
    }

    public int getDrawX() {
        return x - margin;
    }

    public int getDrawY() {
        return y - margin;
    }

    @Override
    public boolean isReady() {
        return stopRendering;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    public int getRemaining() {
        return duration - elapsed();
    }

    public long getLastTime() {
        return lastTime;
    }

    @Override
    public int getProgress() {
        return mode;
    }

    /**
     * Returns null while the surface is busy. Otherwise it returns a layer-sized buffer, or a
     * full-screen one while AppController reports busy.
     */
    public Graphics createFrame() {
        if (canvas.isBusy()) {
            return null;
        }

        if (!AppController.isBusy()) {
            return createBuffer();
        }

        return createBufferSized(canvas.getScreenWidth(), canvas.getScreenHeight());
    }

    public Graphics createBuffer() {
        fromScreen = false;

        if ((width == 0) || (height == 0) || (!canCreateBuffer())) {
            return null;
        }

        // Example: x=10, y=20, width 100, height 50, margin 4 gives a 108×58 image. The translate
        // by (-6,-16) minus the current translation maps layer point (10,20) to pixel (4,4).
        image = ShadowCanvas.createImage(width + margin * 2, height + margin * 2, false);

        Graphics graphics = image.getGraphics();
        graphics.translate(-(x - margin) - graphics.getTranslateX(), -(y - margin) - graphics.getTranslateY());

        return graphics;
    }

    protected void onFrame(int i, int j1, int k1, int l1) {
    }

    @Override
    public Runnable createDrawTask(Graphics paramGraphics) {
        try {
            paint(paramGraphics);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return reset();
    }

    public Graphics createBufferSized(int i, int j1) {
        // fromScreen changes even when null is returned below; the previous image is kept in that
        // case.
        fromScreen = true;

        if ((i == 0) || (j1 == 0) || (!canCreateBuffer())) {
            return null;
        }
        image = ShadowCanvas.createImage(i, j1, false);
        return image.getGraphics();

    }

    protected boolean skipFrame(int paramInt) {
        return false;
    }

    protected boolean canCreateBuffer() {
        return true;
    }

    @Override
    public void startTracking() {
        frameCount = 0;
    }

    @Override
    public void run() {
        if (canvas == null)
            return;
        int i = getDrawX();
        int j1 = getDrawY();
        int k1 = getTotalHeight();
        int l1 = getTotalWidth();

        // Direct mode does no painting here. Suspended, off-screen, empty or no-longer-alive
        // layers ask for a full repaint, and others set the viewport to their box.
        if (directRender) {
            if ((suspended) || (i < 0) || (j1 < 0) || (k1 <= 0) || (l1 <= 0) || (!alive)) {
                canvas.repaint();
            } else {
                canvas.setViewport(i, j1, k1, l1);
            }
            frameCount += 1;
        } else {
            // Blocks the calling thread until the duration runs out or stopTracking is called,
            // passing null Graphics so paint draws nothing.
            while (isRunning()) {
                createPaintTask(null);
                frameCount += 1;
            }
            reset();
        }
    }

    protected boolean isReady2() {
        return ready;
    }

    @Override
    public String toString() {
        return "Alive = " + alive + "mStopRendering = " + stopRendering;
    }

    public void afterPaint(Graphics graphics) {
    }
}
