/*
 * Base for map layers that share one static viewport: view size and halves, the halfDiff between
 * sides, the map bounds, and an anchor with offsets for when the window overhangs the map edge.
 * Each instance registers itself in the static views list. setViewport calls onViewportChanged on
 * every registered view. setAnchorAt moves the anchor and, through notifyViews, reapplies it on
 * the other enabled, scrollable views whose last synced values differ. scrollTo turns a clamped
 * center point into that anchor, and each view's zoomLevel scales coordinates about the view
 * center.
 */
package app.map4;

import app.atlas.MapDescriptor;
import app.core.AppLog;
import app.geo.HeadingTracker;
import app.maps2.MapHost;
import settings.AppSettings;
import app.ui.ScalingGraphics;
import app.ui3.AppController;
import app.ui3.InputTarget;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import fendelor.apps.common.AppContext;

/* Base class for map layers sharing one static viewport (anchor, offsets, bounds);
   registered views are kept in sync when the anchor moves. */
public abstract class MapView3 implements InputTarget {
    /**
     * Integer magnification. Values above 1 enable coordinate scaling, and setZoomLevel accepts
     * only values below 16.
     */
    protected int zoomLevel = 1;

    protected int touchSlop = MIDlet.dpToPx(6);

    /**
     * These four fields hold the values this view last synced to. notifyViews skips the view when
     * all four still match.
     */
    protected int lastAnchorX;

    protected int lastAnchorY;

    protected int lastOffsetX;

    protected int lastOffsetY;

    public static int wrapState;

    protected boolean enabled;

    private ScalingGraphics scaling = null;

    public static boolean smooth = true;

    protected MapHost host;

    /**
     * Shift applied by scrollTo according to the heading when the window stays inside the bounds.
     */
    public static int scrollStep;

    public static int viewHeight;
    public static int viewWidth;
    public static int halfWidth;
    public static int halfHeight;

    /**
     * Top-left of the visible window in map coordinates: the requested center minus the half
     * sizes.
     */
    protected static int anchorX;
    protected static int anchorY;

    protected static Vector views;

    /**
     * Negative by the overhang past the left or top edge, or the heading shift.
     */
    protected static int offsetX;

    protected static int offsetY;

    public static boolean outOfBoundsX, outOfBoundsY;

    /**
     * Half the gap between the sides. For example, 480x320 gives 80.
     */
    protected static int halfDiff;

    static boolean swapAxes;
    static boolean busy;

    protected static float defaultScale;

    /**
     * The region size, never less than the view size.
     */
    protected static int maxX;
    protected static int maxY;

    public static MapDescriptor parentRegion;
    public static boolean visible = true;

    public static boolean blinkRequested;

    protected MapView3(MapHost map) {
        this.host = map;
        // Only this constructor creates the list. The other one relies on setViewport to do it.
        if (views == null)
            views = new Vector();
        // The contains check prevents a view being registered twice.
        if (!views.contains(this))
            views.addElement(this);
    }

    protected MapView3(MapHost map, MapDescriptor region) {
        this.host = map;
        // Runs before this view is registered, so only the views already in the list get
        // onViewportChanged.
        setViewport(0, 0, region);
        if (!views.contains(this))
            views.addElement(this);
    }

    public static boolean anyZoomed() {
        // Requires the views list to exist.
        int i = views.size();
        for (int j = 0; j < i; j++) {
            if (((MapView3) views.elementAt(j)).isZoomed())
                return true;
        }
        return false;
    }

    public static void setViewSize(int width, int height) {
        // Unlike setViewport, this leaves the halves and halfDiff unchanged.
        viewHeight = height;
        viewWidth = width;
    }

    /**
     * Zero for either size leaves it unchanged.
     */
    public static void setViewport(int width, int height, MapDescriptor region) {
        if (views == null)
            views = new Vector();
        if (width != 0 && height != 0) {
            viewWidth = width;
            viewHeight = height;
            halfWidth = width / 2;
            halfHeight = height / 2;
            halfDiff = (width > height) ? ((width - height) / 2) : ((height - width) / 2);
        }
        if (region != null) {
            maxY = region.height;
            // For example, a region 300 wide in a view 480 wide gives maxX 480.
            if (maxY < viewHeight)
                maxY = viewHeight;
            maxX = region.width;
            if (maxX < viewWidth)
                maxX = viewWidth;
        }
        int i = views.size();
        for (int j = 0; j < i; j++) {
            MapView3 widget = (MapView3) views.elementAt(j);
            if (widget != null)
                widget.onViewportChanged();
        }
    }

    public static void clearViews() {
        if (views != null) {
            // Also drops parentRegion. The next constructor or setViewport builds a fresh list.
            views.removeAllElements();
            views = null;
            parentRegion = null;
        }
    }

    private boolean isOverlayActive() {
        return (AppContext.getApplication().getTrackView() != null) &&
                AppContext.getApplication().getTrackView().isSelected();
    }

    public static void disposeView(MapView3 widget) {
        if (widget != null)
            widget.release();
    }

    private int scaleAroundCenter(int value, int center) {
        if (this.zoomLevel <= 1)
            return value;
        // The pivot is half the passed size. For example, zoom 2 and width 240 map x 150 to (150 -
        // 120) * 2 + 120 = 180.
        int half = center / 2;
        return (value - half) * this.zoomLevel + half;
    }

    public static int getX() {
        if (offsetX == 0)
            return anchorX;
        // In portrait a negative offset gains halfDiff. For example, anchor 0, offset -50 and
        // halfDiff 80 give 30.
        if (offsetX < 0) {
            if (viewHeight > viewWidth)
                return anchorX + offsetX + halfDiff;
            return anchorX + offsetX;
        }
        return anchorX + offsetX;
    }

    public static int getY() {
        if (offsetY == 0)
            return anchorY;
        // Unlike getX, halfDiff is added here only in landscape.
        if (offsetY < 0) {
            if (viewHeight > viewWidth)
                return anchorY + offsetY;
            return anchorY + offsetY + halfDiff;
        }
        return anchorY + offsetY;
    }

    public synchronized void reapplyAnchor() {
        try {
            // Setting its own anchor again makes this view run notifyViews itself, so the change
            // cascades. Failures are only logged.
            setAnchorAt(anchorX, anchorY);
        } catch (Exception ex) {
            AppLog.logErrorTrace("setAnchor faild X:" + anchorX + ", Y:" + anchorY, ex);
        }
    }

    public void onViewportChanged() {
    }

    public void release() {
        refresh();
    }

    public boolean onPointerPressed(int a, int b) {
        return false;
    }

    public synchronized boolean setAnchorAt(int lon, int lat) {
        anchorX = lon;
        anchorY = lat;
        notifyViews();
        // Refreshes only while a track view exists and is selected.
        if (isOverlayActive())
            refresh();
        return true;
    }

    protected void setScale(float s) {
        // With transforms off, scaling stays null, so getScale gives 1 and applyTransform returns
        // g unchanged.
        if (AppSettings.instance.isTransformEnabled()) {
            if (this.scaling == null)
                this.scaling = new ScalingGraphics();
            this.scaling.scale = s;
        }
    }

    @Override
    public void handleTap(int width, int height) {
        setViewSize(width, height);
    }

    public synchronized boolean scrollTo(int lon, int lat, boolean wrap) {
        // Negative values become zero, and values past the bounds are cut to maxX or maxY with the
        // outOfBounds flags set.
        if (lon < 0) lon = 0;
        if (lat < 0) lat = 0;
        outOfBoundsX = (lon > maxX);
        if (outOfBoundsX) lon = maxX;
        outOfBoundsY = (lat > maxY);
        if (outOfBoundsY) lat = maxY;
        // i and j are the window's top-left corner; k and l are its bottom-right.
        int i = lon - halfWidth;
        int j = lat - halfHeight;
        int k = lon + halfWidth;
        int l = lat + halfHeight;
        int x = 0;
        int y = 0;
        int xMax = maxX;
        int yMax = maxY;
        // With swapAxes, the longer axis loses halfDiff from its bound and the overhang offset
        // gains it.
        if (swapAxes)
            if (viewHeight > viewWidth) {
                xMax -= halfDiff;
                x = halfDiff;
            } else {
                yMax -= halfDiff;
                y = halfDiff;
            }
        // A left or top overhang is stored as an offset, and the anchor is pinned to 0. For
        // example, lon 100 with halfWidth 240 gives i = -140, so offsetX is -140 and the anchor x
        // is 0. A window crossing only the right or bottom edge clears the offsets.
        if (i < 0 || j < 0 || k > xMax || l > yMax) {
            if (i < 0 && j < 0) {
                offsetX = i - x;
                offsetY = j - y;
                i = 0;
                j = 0;
            } else if (i < 0) {
                offsetX = i - x;
                offsetY = 0;
                i = 0;
            } else if (j < 0) {
                offsetY = j - y;
                offsetX = 0;
                j = 0;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else if (scrollStep != 0) {
            // Four heading results each shift one axis by scrollStep; any other result clears both
            // offsets.
            switch (HeadingTracker.getOffset()) {
                case 0:
                    offsetX = 0;
                    offsetY = -scrollStep;
                    break;
                case 3:
                    offsetX = 0;
                    offsetY = scrollStep;
                    break;
                case 6:
                    offsetX = scrollStep;
                    offsetY = 0;
                    break;
                case 5:
                    offsetX = -scrollStep;
                    offsetY = 0;
                    break;
                default:
                    offsetX = 0;
                    offsetY = 0;
                    break;
            }
        } else {
            offsetX = 0;
            offsetY = 0;
        }
        if (wrap)
            wrapState = i ^ j;
        return (i != -1 && setAnchorAt(i, j));
    }

    @Override
    public boolean handlePointer(int a, int b) {
        return false;
    }

    public void setZoomLevel(int level) {
        // Levels of 16 and above are ignored.
        if (level < 16)
            this.zoomLevel = level;
    }

    public void refresh() {
    }

    protected synchronized void notifyViews() {
        int viewCount = (views == null) ? 0 : views.size();
        // While the current screen is locked and shown, no view is synced.
        if (viewCount != 0 && AppController.instance != null && AppController.instance.currentScreen.isLocked() &&
                AppController.instance.currentScreen.isShown())
            return;
        for (int i = 0; i < viewCount; i++) {
            MapView3 view = (MapView3) views.elementAt(i);
            // The base isScrollable returns false, so only views that override it receive anchor
            // syncs.
            if (view != this && view.isEnabled() && view.isScrollable()) {
                if (anchorX != view.lastAnchorX || anchorY != view.lastAnchorY ||
                        offsetX != view.lastOffsetX || offsetY != view.lastOffsetY) {
                    // These values are recorded before reapplyAnchor, so the notifyViews that call
                    // triggers finds this view current and does not call back into it.
                    view.lastAnchorX = anchorX;
                    view.lastAnchorY = anchorY;
                    view.lastOffsetX = offsetX;
                    view.lastOffsetY = offsetY;
                    view.reapplyAnchor();
                }
            }
        }
    }

    public boolean scalePoints(int[] points) {
        // Scales the point in place and always returns false.
        if (this.zoomLevel > 1) {
            points[0] = scaleAroundCenter(points[0], viewWidth);
            points[1] = scaleAroundCenter(points[1], viewHeight);
        }
        return false;
    }

    protected Graphics applyTransform(Graphics g) {
        if (this.scaling == null)
            return g;
        this.scaling.setTarget(g);
        return this.scaling.asGraphics();
    }

    protected float getScale() {
        if (this.scaling == null)
            return 1.0F;
        return scaling.scale;
    }

    @Override
    public void finalize() throws Throwable {
        // Only unregisters when finalization is enabled in settings.
        if (AppSettings.instance.isFinalizeEnabled()) {
            super.finalize();
            removeView();
        }
    }

    public int scaleX(int x) {
        return (this.zoomLevel > 1) ? scaleAroundCenter(x, viewWidth) : x;
    }

    public int scaleY(int y) {
        return (this.zoomLevel > 1) ? scaleAroundCenter(y, viewHeight) : y;
    }

    public int getVisibleHeight() {
        float scale = getScale();
        // For example, a viewHeight of 320 at scale 2 shows 160 map pixels.
        return (int) ((float) viewHeight / scale);
    }

    public int getVisibleWidth() {
        float scale = getScale();
        return (int) ((float) viewWidth / scale);
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public void removeView() {
        if (views != null) {
            views.removeElement(this);
            // Removing the last view also clears parentRegion.
            if (views.isEmpty())
                parentRegion = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean handleDrag(int a, int b) {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MapHost getContainer() {
        return this.host;
    }

    public int getCenterX() {
        if (offsetX == 0)
            return anchorX + halfWidth;
        if (offsetX < 0) {
            if (viewHeight > viewWidth && swapAxes)
                return anchorX + halfWidth + offsetX + halfDiff;
            return anchorX + halfWidth + offsetX;
        }
        return anchorX + halfWidth + offsetX;
    }

    public int getCenterY() {
        if (offsetY == 0)
            return anchorY + halfHeight;
        if (offsetY < 0) {
            // halfDiff is added only in landscape with swapAxes set.
            if (viewHeight < viewWidth && swapAxes)
                return anchorY + halfHeight + offsetY + halfDiff;
            return anchorY + halfHeight + offsetY;
        }
        return anchorY + halfHeight + offsetY;
    }

    public boolean isZoomed() {
        return this.zoomLevel > 1;
    }
}
