/*
 * Keeps the current list of points of interest, draws them on the map and shows a label for the
 * point nearest the view centre. PoiManager sends each new selection to mapListener, and
 * updateAnchor then stores its list in the shared static pois. It also picks the nearest point
 * and, while the track view is selected, logs that point's title and distance. Drawing culls each
 * balloon against a bounding box, which setHeading and onViewportChanged rebuild by rotating the
 * view corners. A tap runs in two steps: handlePointer saves the hit index, and selectAtPoint then
 * acts on it. Two settings, the label distance and the icon size, feed maxDistanceSq and the
 * shared scale.
 */
package app.map4;

import app.core.AppLog;
import app.core.ArrayValueOptions;
import app.core.MathUtil;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.TextStyle;
import app.atlas.MapDescriptor.MapData;
import app.icons.TourDownloader;
import app.geo.CoordinateFormat;
import app.maps2.MapHost;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import app.geo3.MapSource;
import app.menu2.ItemListener;
import app.nav.TourInfoLauncher;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiSelection;
import app.poi.PoiUtils;
import app.poi4.PoiCallback;
import app.poi4.PoiManager;
import render.CanvasOps;
import app.selection.ToggleHolder;
import settings.AppSettings;
import shared.onyx.lang.StringTable;
import app.core2.IconLoader;
import app.core2.AppRoot;
import app.core2.Transform2D;
import app.tour2.TrackInfo;
import app.ui3.AppActions;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Logger;
import fendelor.apps.common.TrackView;

/**
 * Draws the points of interest (balloons) and tracks the nearest label.
 */
public class PoiDrawingPane extends MapView3 implements ItemListener, StringCallback {
    /**
     * The "endpoint.size" setting plus one, so the three size options give 1 to 3.
     */
    public static int endpointScale;
    /**
     * Last selection delivered to updateAnchor; static, so every instance shares it.
     */
    protected static PoiSelection lastResult;
    /**
     * Static and shared by all instances; updateAnchor replaces it with each selection's list, or
     * with null. Hit tests stop scanning at the first SEPARATOR entry.
     */
    protected static ObjectList<Poi> pois = new ObjectList<>();
    private boolean labelShown;
    /**
     * Square of the "wpt.show_distance" setting, so the default of 300 gives 90000;
     * shouldShowLabel compares squared distances against it.
     */
    private int maxDistanceSq;
    /**
     * Index found by the last handlePointer and consumed by selectAtPoint; -1 means no hit.
     */
    private int hitIndex = -1;
    private int heading;
    /**
     * minX, minY, maxX2 and maxY2 form an axis-aligned box around the rotated visible area;
     * drawAnchor culls balloons against it.
     */
    private int minX;
    private int minY;
    private int maxX2;
    private int maxY2;
    private Image balloon;
    /**
     * Anchor inside the balloon image: the centre for the pointer fallback, or the horizontal
     * centre at 90% of the height for a POI icon, so the tip sits on the point.
     */
    private int balloonOffsetX;
    private int balloonOffsetY;
    /**
     * Index into pois of the highlighted point, or -1. A newer, shorter list can leave it out of
     * range, so each reader checks its bounds.
     */
    protected int selectedIndex = -1;
    /**
     * Scratch buffer that drawAnchor reuses for every point instead of allocating one.
     */
    protected int[] tmpPoint = new int[2];
    /**
     * Tap radius in screen units, scaled by MIDlet.dpToPx. findNearestIndex divides it by the zoom
     * level before squaring it.
     */
    private final int hitRadius = MIDlet.dpToPx(30);
    /**
     * Rotation about the view centre, set by setHeading only when transforms are enabled;
     * expandBounds maps the view corners through it.
     */
    private final Transform2D transform2 = new Transform2D();
    private final float[] tmpFloats = new float[2];

    // Receives POI selections; selections bound to another route are ignored.
    private final PoiCallback mapListener = new PoiCallback() {
        @Override
        public void deliver(PoiSelection selection) {
            if (selection != null && !selection.isBoundTo(PoiDrawingPane.this.getRoute())) {
                return;
            }
            PoiDrawingPane.this.updateAnchor(selection);
        }
    };

    public PoiDrawingPane(MapHost delegate) {
        super(delegate);
        // Any exception here is only logged, so the pane is still created even if registration
        // fails.
        try {
            setEnabled(true);
            // Each refresh of the POI manager (a category filtered, a point stored) reaches the map.
            PoiManager.getInstance().registerCallback("map", mapListener);
            // Distance setting with a default of 300 and a range of 10 to 2000 m in steps of 10;
            // the onValue call that follows loads the stored value into maxDistanceSq at once.
            AppRoot.getInstance().addWithCallback("wpt.show_distance", "300", new MenuEntry(TextStyle.PRESET_J, 3, 2, StringTable.waypointMarkDistance, StringTable.waypointMarkDesc, RangeValueOptions.of(10, 2000, 10).withUnit("m"), this));
            onValue("wpt.show_distance");
            // Size setting with default option 1; the onValue call that follows sets endpointScale
            // and the shared scale at construction.
            AppRoot.getInstance().addWithCallback("endpoint.size", "1", new MenuEntry(TextStyle.PRESET_J, 3, 2, StringTable.poiSize, StringTable.poiSizeDesc, new ArrayValueOptions(StringTable.sizeOptionsSmall), this));
            onValue("endpoint.size");
        } catch (Exception e) {
            AppLog.logErrorLine("PoiDrawingPane creation failed " + e);
        }
    }

    /**
     * Returns null when nothing is selected or the index lies past the end of the current list.
     */
    private Poi getSelectedEndpoint() {
        if (this.selectedIndex >= 0 && pois != null && pois.size() > this.selectedIndex) {
            return pois.elementAt(this.selectedIndex);
        }
        return null;
    }

    /**
     * Matches by name through PoiUtils.haveSameName rather than by identity, so a Poi from another
     * list can be found; the first match wins, and -1 means no list or no match.
     */
    private int indexOfEndpoint(Poi poi) {
        ObjectList<Poi> objectList = pois;
        if (objectList == null) {
            return -1;
        }
        for (int i = 0; i < objectList.size(); i++) {
            if (PoiUtils.haveSameName(objectList.get(i), poi)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps option 0, 1 or 2 to 0.75, 1.0 or 1.25. Any other value, or a failed read, leaves 0.0.
     */
    private static double computeEndpointScale() {
        double d = 0.0d;
        try {
            int i2 = AppRoot.getInstance().getInt("endpoint.size");
            if (i2 != 0) {
                if (i2 == 1) {
                    d = 1.0d;
                } else if (i2 == 2) {
                    d = 1.25d;
                }
            } else {
                d = 0.75d;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * True only when the application has a track and that track is active; updateAnchor logs no
     * label while this holds.
     */
    private boolean isTracking() {
        return AppContext.getApplication().getTrack() != null && AppContext.getApplication().getTrack().isActive();
    }

    /**
     * No label appears while the map is scrolling. Under 1600 (40 units) a label is always shown.
     * Otherwise the squared distance is multiplied by the map scale squared and compared with
     * maxDistanceSq. Example: distanceSq 10000 at scale 2 gives 40000, which is within 90000, so
     * the label is shown.
     */
    private boolean shouldShowLabel(int distanceSq) {
        if (MapView3.scrollStep != 0) {
            return false;
        }
        if (distanceSq < 1600) {
            return true;
        }
        MapData mapData = MapView3.parentRegion != null ? MapView3.parentRegion.getMapData() : null;
        double zoom = mapData != null ? mapData.scale : 1.0d;
        return (int) (distanceSq * zoom * zoom) <= this.maxDistanceSq;
    }

    private boolean isOverlayActive() {
        return AppContext.getApplication().getTrackView() != null && AppContext.getApplication().getTrackView().isSelected();
    }

    /**
     * When the point has a note, that note opens as tour info and the method returns true.
     * Otherwise a message shows the title and the coordinates on several lines, yet the method
     * returns false. A null point or an exception also returns false.
     */
    public static boolean showPoiInfo(Poi poi) {
        if (poi != null) {
            try {
                String note = poi.getNote();
                if (note != null) {
                    TourInfoLauncher.showTourInfo(note, 1, null, "");
                    return true;
                }
                AppActions.showMessage(poi.getTitle(), CoordinateFormat.describeMultiline(poi.getLocation().getCoordinate()));
            } catch (Exception e) {
                AppLog.logErrorTrace(StringTable.err0150WaypointDocument, e);
            }
        }
        return false;
    }

    /**
     * Rotates one view corner through transform2 inside tmpFloats and widens the box so it
     * contains the result.
     */
    private void expandBounds(int x, int y) {
        float[] coords = this.tmpFloats;
        coords[0] = x;
        coords[1] = y;
        this.transform2.transform(coords, 0, coords, 0, 1);
        float[] result = this.tmpFloats;
        if (result[0] < this.minX) {
            this.minX = (int) result[0];
        }
        if (result[0] > this.maxX2) {
            this.maxX2 = (int) result[0];
        }
        if (result[1] < this.minY) {
            this.minY = (int) result[1];
        }
        if (result[1] > this.maxY2) {
            this.maxY2 = (int) result[1];
        }
    }

    private void updateBounds() {
        // The extreme start values let the first corner set all four edges.
        this.minX = Integer.MAX_VALUE;
        this.minY = Integer.MAX_VALUE;
        this.maxX2 = Integer.MIN_VALUE;
        this.maxY2 = Integer.MIN_VALUE;
        int height = getVisibleHeight();
        int width = getVisibleWidth();
        expandBounds(0, 0);
        expandBounds(width, 0);
        expandBounds(width, height);
        expandBounds(0, height);
    }

    /**
     * Converts a map offset to screen coordinates with scalePoints. The balloon rectangle is
     * culled against the box unless force is set, and the shared balloon image is loaded on the
     * first visible draw. A size selector above 1 draws a dot; otherwise the icon is drawn rotated
     * by heading about the anchor. Returns whether anything was drawn.
     */
    private boolean drawAnchor(Graphics graphics, boolean force, int iconSelector, String label, int x, int y, boolean showMarker) {
        this.tmpPoint[0] = x;
        this.tmpPoint[1] = y;
        scalePoints(this.tmpPoint);
        int[] point = this.tmpPoint;
        int actualX = point[0];
        int actualY = point[1];
        Image iBalloon = this.balloon;
        // Before the first load the balloon size is 0, so the cull tests only the shifted anchor
        // point.
        int bhw = iBalloon != null ? iBalloon.getWidth() : 0;
        int bhh = iBalloon != null ? this.balloon.getHeight() : 0;
        int balloonX = actualX - this.balloonOffsetX;
        int balloonY = actualY - this.balloonOffsetY;
        // Overlap test between the balloon rectangle and the open box (minX, maxX2) × (minY,
        // maxY2); force skips it, so the selected point is drawn even off screen.
        if ((bhw + balloonX > this.minX && bhh + balloonY > this.minY && balloonX < this.maxX2 && balloonY < this.maxY2) || force) {
            if (this.balloon == null) {
                this.balloon = IconLoader.getPoiIcon(null, false, showMarker);
                if (this.balloon == null) {
                    this.balloon = MapSymbols.pointerImage;
                    this.balloonOffsetX = this.balloon.getWidth() / 2;
                    this.balloonOffsetY = this.balloon.getHeight() / 2;
                } else {
                    this.balloonOffsetX = this.balloon.getWidth() / 2;
                    this.balloonOffsetY = (int) (this.balloon.getHeight() * 0.9d);
                }
            }
            if (iconSelector > 1) {
                drawBalloon(graphics, actualX, actualY, iconSelector);
            } else {
                Image iIcon = IconLoader.getPoiIcon(label, force, showMarker);
                CanvasOps.setOrigin(graphics, actualX, actualY);
                graphics.drawRotatedImage(iIcon, balloonX, balloonY, actualX, actualY, this.heading);
            }
            CanvasOps.pauseGraphics(graphics);
            return true;
        }
        CanvasOps.pauseGraphics(graphics);
        return false;
    }

    /**
     * Fills a circle of radius 4 dp in a fixed colour, then sets the colour back to -1, the same
     * value drawEndpoints sets before its loop.
     */
    private void drawBalloon(Graphics graphics, int x, int y, int iconSelector) {
        graphics.setColor(-1877070217);
        graphics.fillCircle(x, y, MIDlet.dpToPx(4));
        graphics.setColor(-1);
    }

    /**
     * Builds a selection with the given point as the selected one and adds every point, up to the
     * first SEPARATOR, whose squared distance times the zoom level is under (15 dp)². The given
     * point itself has distance 0, so it is added too. Example at 1 px per dp: threshold 225, zoom
     * 2, a neighbour 10 units away gives 200 and is included. Returns null when the point or its
     * location is null.
     */
    private PoiSelection collectNearby(Poi poi) {
        PoiSelection result = new PoiSelection();
        int scale = getZoomLevel();
        result.withSelected(poi);
        int originX = MapView3.getX();
        int originY = MapView3.getY();
        if (poi != null && poi.getLocation() != null) {
            int pX = poi.getLocation().x - originX;
            int pY = poi.getLocation().y - originY;
            int threshold = MIDlet.dpToPx(15);
            int threshold2 = threshold * threshold;
            for (int i2 = 0; i2 < pois.size(); i2++) {
                Poi candidate = pois.elementAt(i2);
                if (candidate.getType() == MapObject.FeatureType.SEPARATOR) {
                    break;
                }
                if (MathUtil.distanceSquared(pX, pY, candidate.getLocation().x - originX, candidate.getLocation().y - originY) * scale < threshold2) {
                    result.add(candidate);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Undoes the zoom about the view centre to turn the tap into map offsets. Example: scale 2,
     * halfWidth 240, tap x 300 gives (300 + 240) / 2 = 270. Candidates scale by getScale when
     * transforms are on and are shifted up by half the balloon height, so a tap on the balloon
     * body counts. The scan stops at the first SEPARATOR.
     */
    private int findNearestIndex(int screenX, int screenY) {
        if (pois == null) {
            return -1;
        }
        int scale = getZoomLevel();
        int halfWidth = getVisibleWidth() / 2;
        int halfHeight = getVisibleHeight() / 2;
        int screenX2 = (screenX - ((1 - scale) * halfWidth)) / scale;
        int screenY2 = (screenY - (halfHeight * (1 - scale))) / scale;
        float vScale = 1.0f;
        if (AppSettings.instance.isTransformEnabled()) {
            vScale = getScale();
        }
        Image currentBalloon = this.balloon;
        int shiftY = currentBalloon != null ? currentBalloon.getHeight() * -1 / 2 / scale : 0;
        int minDist = Integer.MAX_VALUE;
        int nearest = -1;
        for (int i2 = 0; i2 < pois.size(); i2++) {
            Poi candidate = pois.elementAt(i2);
            if (candidate.getType() == MapObject.FeatureType.SEPARATOR) {
                break;
            }
            int dist = MathUtil.distanceSquared(screenX2, screenY2, (int) ((candidate.getLocation().x - MapView3.getX()) * vScale), (int) ((candidate.getLocation().y - MapView3.getY()) * vScale + shiftY));
            if (dist < minDist) {
                nearest = i2;
                minDist = dist;
            }
        }
        // The hit radius is divided by the zoom before squaring; with integer division, a radius
        // of 30 at scale 2 gives 15, so hits must be under 225.
        if (minDist < (this.hitRadius / scale) * (this.hitRadius / scale)) {
            return nearest;
        }
        return -1;
    }

    /**
     * The track view's layer, or null; mapListener uses it to drop selections bound to another
     * route.
     */
    protected MapSource getRoute() {
        if (AppContext.getApplication() == null || AppContext.getApplication().getTrackView() == null) {
            return null;
        }
        return AppContext.getApplication().getTrackView().getLayer();
    }

    /**
     * Unknown property names are ignored. A size change also clears the icon caches, so icons are
     * rebuilt at the new scale.
     */
    @Override
    public void onValue(String property) {
        if (property.equals("wpt.show_distance")) {
            int distance = AppRoot.getInstance().getInt(property);
            this.maxDistanceSq = distance * distance;
        } else if (property.equals("endpoint.size")) {
            endpointScale = AppRoot.getInstance().getInt("endpoint.size") + 1;
            AppSettings.instance.setScale(computeEndpointScale());
            IconLoader.resetCaches();
        }
    }

    /**
     * When the track view is selected, the old selection is cleared first and the nearest point is
     * chosen again. setHeading is called to rebuild the bounds. The point nearest the view centre
     * is measured in map units, with the half-view divided by getScale when transforms are on. The
     * label is logged only under the rules below, and the log is cleared once nothing is selected.
     * Exceptions are logged.
     */
    protected void updateAnchor(PoiSelection selection) {
        try {
            boolean overlayActive = isOverlayActive();
            int nearest = -1;
            if (overlayActive) {
                this.selectedIndex = -1;
            }
            setHeading(this.heading);
            lastResult = selection;
            Logger log = AppContext.getApplication().getLogger();
            // A null selection clears the points like a selection without points.
            if (lastResult != null && lastResult.getPois() != null) {
                pois = lastResult.getPois();
                int size = pois.size();
                int scrollX2 = MapView3.halfWidth;
                int scrollY2 = MapView3.halfHeight;
                if (AppSettings.instance.isTransformEnabled()) {
                    float scale = getScale();
                    scrollX2 = (int) (scrollX2 / scale);
                    scrollY2 = (int) (scrollY2 / scale);
                }
                int n_x = MapView3.getX() + scrollX2;
                int n_y = MapView3.getY() + scrollY2;
                int bestDistSq = Integer.MAX_VALUE;
                Poi prev = null;
                for (int i2 = 0; i2 < size; i2++) {
                    Poi elementAt = pois.elementAt(i2);
                    if (elementAt == null) {
                        continue;
                    } else if (elementAt.getType() == MapObject.FeatureType.SEPARATOR) {
                        break;
                    } else {
                        int distSq = MathUtil.distanceSquared(n_x, n_y, elementAt.getLocation().x, elementAt.getLocation().y);
                        // A closer point is taken only if one of three holds: no point has been
                        // taken yet, it lies at least 20 units (400 squared) from the last taken
                        // point, or it is not named "END". So an "END" point lying on the previous
                        // taken point never replaces it.
                        if (distSq < bestDistSq && (prev == null || MathUtil.distanceSquared(prev.getLocation().x, prev.getLocation().y, elementAt.getLocation().x, elementAt.getLocation().y) >= 400 || elementAt.getName() == null || !elementAt.getName().equals("END"))) {
                            nearest = i2;
                            bestDistSq = distSq;
                            prev = elementAt;
                        }
                    }
                }
                if (nearest >= 0 && overlayActive && shouldShowLabel(bestDistSq)) {
                    this.selectedIndex = nearest;
                    Poi selected = getSelectedEndpoint();
                    TrackView root = AppContext.getApplication().getTrackView();
                    // Distance rounded to the nearest 10 m.
                    int distance;
                    if (selected != null && selected.getLocation() != null) {
                        distance = (int) (root.getLocation().distanceTo(selected.getLocation().getCoordinate()) / 10.0 + 0.5) * 10;
                    } else {
                        distance = 0;
                    }
                    // Example: 1230 shows " (1.23km)"; exactly 1000 stays " (1000m)".
                    String suffix = distance > 1000 ? " (" + distance / 1000.0 + "km)" : " (" + distance + "m)";
                    // labelShown records that a label was logged, so a later pass can clear it
                    // exactly once.
                    if (log != null && selected != null && !isTracking()) {
                        String description = selected.getNote();
                        String shown = description != null ? " |" + description + "| " : "";
                        log.log(selected.getTitle() + shown + suffix, 1);
                        this.labelShown = true;
                    }
                }
            } else {
                pois = null;
            }
            if (this.selectedIndex < 0 && log != null && this.labelShown) {
                log.log(null, 1);
                this.labelShown = false;
            }
            // The track view repaints after each update so the new list and selection appear.
            AppContext.getApplication().getTrackView().invalidate2();
        } catch (Exception e) {
            AppLog.logErrorTrace("PoiDrawingPane.iniAnchor", e);
        }
    }

    /**
     * Requests the points of interest again.
     */
    @Override
    public void reapplyAnchor() {
        // Forces a refresh; the result returns through mapListener.deliver into updateAnchor.
        PoiManager.getInstance().updatePois(true, this.mapListener);
    }

    @Override
    public void onViewportChanged() {
        // The culling box is rebuilt after the viewport changes so it matches the new size.
        super.onViewportChanged();
        updateBounds();
    }

    /**
     * Uses the index saved by the last handlePointer; the given coordinates are ignored. Setting
     * hitIndex to -1 afterwards means a repeat call selects nothing until the next hit.
     */
    public boolean selectAtPoint(int screenX, int screenY) {
        int selection = this.hitIndex;
        if (selection < 0 || pois == null || selection >= pois.size()) {
            return false;
        }
        Poi selectedPoi = pois.elementAt(selection);
        if (selectedPoi == null) {
            return false;
        }
        Object additional = selectedPoi.getData();
        // A shown point carrying TrackInfo data prompts a download of that track.
        if (selectedPoi.isShown() && (additional instanceof TrackInfo)) {
            TourDownloader.instance.promptDownload((TrackInfo) additional, false);
        }
        this.selectedIndex = selection;
        // The map controller's style becomes a toggle over the tapped point and every point within
        // 15 dp of it.
        AppContext.getApplication().getMapController().setStyle(new ToggleHolder(collectNearby(pois.elementAt(selection))));
        this.hitIndex = -1;
        return true;
    }

    /**
     * Reloads the points whether the pane became visible or hidden.
     */
    public void onVisibilityChanged(boolean visible) {
        reapplyAnchor();
    }

    /**
     * True only when a note was opened; see showPoiInfo.
     */
    public boolean announceSelected() {
        return showPoiInfo(getSelectedEndpoint());
    }

    @Override
    public void refresh() {
        reapplyAnchor();
    }

    public void selectEndpoint(Poi poi) {
        // Leaves -1 when no point in the list has the same name.
        this.selectedIndex = indexOfEndpoint(poi);
    }

    /**
     * The transform is rotated only when transforms are enabled, but the bounds are rebuilt in
     * every case.
     */
    public synchronized void setHeading(int deg) {
        this.heading = deg;
        if (AppSettings.instance.isTransformEnabled()) {
            this.transform2.rotate((float) Math.toRadians(deg), getVisibleWidth() / 2, getVisibleHeight() / 2);
        }
        updateBounds();
    }

    @Override
    public boolean handlePointer(int screenX, int screenY) {
        // The tap is consumed only when a point lies under it.
        this.hitIndex = findNearestIndex(screenX, screenY);
        return this.hitIndex >= 0;
    }

    @Override
    public boolean handleCommand(Graphics graphics) {
        // The -1 origin makes drawEndpoints use the current view origin.
        return drawEndpoints(graphics, -1, -1);
    }

    @Override
    public void onAction(Object triggered) {
        // The triggered object is ignored; the selected point's info is shown instead.
        announceSelected();
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    /**
     * An originX of -1 replaces both coordinates with the view origin. The method returns false on
     * every path. The finally block turns anti-aliasing off on every exit after the null check,
     * including the empty-list return.
     */
    public boolean drawEndpoints(Graphics graphics, int originX, int originY) {
        Poi selected;
        if (AppSettings.instance.isTransformEnabled()) {
            graphics = applyTransform(graphics);
        }
        if (originX == -1) {
            originX = MapView3.getX();
            originY = MapView3.getY();
        }
        ObjectList<Poi> objectList = pois;
        if (objectList == null) {
            return false;
        }
        try {
            int count = objectList.size();
            if (count == 0) {
                return false;
            }
            // The raw array is read directly; only indices below count are used.
            Object[] arr = pois.backingArray();
            CanvasOps.setAntiAlias(graphics, true);
            graphics.setColor(-1);
            int selection = this.selectedIndex;
            if (selection < 0 || selection >= count) {
                selected = null;
            } else {
                selected = (Poi) arr[selection];
            }
            // The selected point is drawn last so it stays on top.
            for (int i2 = count - 1; i2 >= 0; i2--) {
                Poi current = (Poi) arr[i2];
                if (current != selected) {
                    drawAnchor(graphics, false, current.getSize(), current.getDisplayName(), current.getLocation().x - originX, current.getLocation().y - originY, current.isHidden());
                }
            }
            if (selected == null) {
                return false;
            }
            drawAnchor(graphics, true, selected.getSize(), selected.getDisplayName(), selected.getLocation().x - originX, selected.getLocation().y - originY, selected.isHidden());
            return false;
        } catch (Exception e) {
            AppLog.logErrorTrace("PoiDrawingPane.draw " + e.getMessage(), e);
            return false;
        } finally {
            CanvasOps.setAntiAlias(graphics, false);
        }
    }
}
