package testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's SurfaceView holder has no Surface at all, where a device's holder always has one.
 * This one, registered in robolectric.properties, hands out such a Surface and plays the display:
 * when the view is first drawn with a size, its surface is created (valid, and the holder's callbacks
 * told); a frame locked on it is a bitmap of the view's size, and the frame last posted shows at the
 * view's place, under the views drawn over it; the frame it replaces is freed. The texts drawn on
 * that frame are kept (see {@link #postedTexts()}). A GLSurfaceView's surface stays invalid: no GL
 * runs here.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();
    private volatile boolean created;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        SurfaceView view = (SurfaceView) realView;
        if (!created && !(view instanceof GLSurfaceView) && view.getWidth() > 0 && view.getHeight() > 0) {
            created = true;
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
            }
        }
        synchronized (holder) {
            Frame frame = holder.posted;
            if (frame != null)
                canvas.drawBitmap(frame.bitmap, 0, 0, null);
        }
        reflector(SurfaceViewReflector.class, view).dispatchDraw(canvas);
    }

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, realView).setVisibility(visibility);
        if (visibility != android.view.View.VISIBLE)
            destroy();
    }

    @Implementation
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility != android.view.View.VISIBLE)
            destroy();
        reflector(SurfaceViewReflector.class, realView).onWindowVisibilityChanged(visibility);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        destroy();
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    /**
     * As the display does when the view is hidden or leaves its window: the surface is destroyed
     * (the holder's callbacks told), what was posted to it is gone, and a frame still locked on it
     * is never shown. It is created again when the view is next drawn.
     */
    private void destroy() {
        synchronized (holder) {
            if (!created)
                return;
            created = false;
            if (holder.posted != null)
                holder.posted.bitmap.recycle();
            holder.posted = null;
            holder.locked = null;
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceDestroyed(holder);
    }

    /** The texts drawn on the frame the display shows on this view's surface, in drawing order. */
    public List<String> postedTexts() {
        Frame frame = holder.posted;
        return frame == null || !realView.isShown() ? new ArrayList<>() : new ArrayList<>(frame.texts);
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void dispatchDraw(Canvas canvas);

        @Direct
        void setVisibility(int visibility);

        @Direct
        void onWindowVisibilityChanged(int visibility);

        @Direct
        void onDetachedFromWindow();
    }

    /** A frame of the surface: a bitmap of the view's size, and the texts drawn on it. */
    static class Frame extends Canvas {
        final Bitmap bitmap;
        final List<String> texts = new ArrayList<>();

        Frame(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, android.graphics.Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, android.graphics.Paint paint) {
            texts.add(text.substring(start, end));
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
            texts.add(text.subSequence(start, end).toString());
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, android.graphics.Paint paint) {
            texts.add(new String(text, index, count));
            super.drawText(text, index, count, x, y, paint);
        }
    }

    public class Holder extends FakeSurfaceHolder {
        private volatile Frame posted;
        private Frame locked;

        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return created;
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockHardwareCanvas();
            }

            @Override
            public Canvas lockHardwareCanvas() {
                synchronized (Holder.this) {
                    if (!created || locked != null)
                        throw new IllegalStateException(created ? "the surface is locked" : "the surface is not valid");
                    locked = new Frame(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888));
                    return locked;
                }
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                synchronized (Holder.this) {
                    if (canvas != locked)
                        throw new IllegalStateException("the canvas was not locked on this surface");
                    if (posted != null)
                        posted.bitmap.recycle();
                    posted = locked;
                    locked = null;
                }
            }
        };

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return surface.lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return surface.lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
