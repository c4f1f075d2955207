package app.map4;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.geo.HeadingTracker;
import settings.AppSettings;
import app.core.AppLog;
import app.core.ByteData;
import app.core.LoadingLock;
import app.core.MathUtil;
import app.core.ShadowCanvas;
import app.core.StringCallback;
import app.core.TextUtils2;
import app.geo2.Coordinate;
import app.geo3.GeoMath;
import app.geo3.MapSource;
import app.ui.Painter;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.license.LicenseService;
import lombok.SneakyThrows;
import render.CanvasOps;
import shared.onyx.lang.StringTable;
import app.speed.SpeedTracker;
import app.ui3.AppController;
import app.ui3.InputTarget;
import app.core2.AppRoot;
import app.core2.Transform2D;
import app.maps2.LabelCell;
import app.maps2.MapHost;
import app.maps2.Refreshable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.GrantState;
import fendelor.apps.common.TrialTimer;

/**
 * Tiled map view with scrolling, rotation and zoom rendering.
 */
public class MapView2 extends MapView3
    implements Refreshable, StringCallback, Runnable {

  private final static LoadingLock paintGuard = new LoadingLock();
  private boolean deferredRepaint;
  public boolean needsReload;
  private boolean forcePath;
  private LabelCell[] tiles;
  /** linear ramp-up for scrolling keys */
  private int frameStep;
  /** save last key */
  private int lastKey;
  private int targetX;
  private int targetY;
  private int startX;
  private int startY;
  /** new X translation */
  public int panX;
  /** new Y translation */
  public int panY;
  private long lastRequestTime;
  private boolean autoScrolling;
  private boolean busy2;
  private boolean handlingInput;
  private boolean routeActive;
  private boolean autoAdvance;
  public boolean keyHandled;
  private Coordinate focusPoint;
  /** scratch buffer for pixel positions */
  private final int[] scratchPoint = new int[2];
  private final float[] scratchFloats = new float[2];
  private final int scaleFactor = 1;
  private boolean active = true;
  /** offscreen buffer for scaled rendering */
  private Image offscreenImage;
  /** row output buffer for scaled rendering */
  private int[] scanlineBuffer;
  /** row input buffer for scaled rendering */
  private int[] columnBuffer;
  private final SpeedTracker distanceTracker = new SpeedTracker();
  private int lastPointerX = -1;
  private int lastPointerY = -1;
  private final Transform2D rotate90 = new Transform2D();
  private final Transform2D rotate180 = new Transform2D();
  private final Transform2D rotate270 = new Transform2D();
  /** data of the current map */
  public MapDescriptor.MapData mapInfo;
  /**
   * An overlay view, painted while no map tiles are available.
   */
  private final InputTarget overlay;
  /**
   * the cache manager for map tiles.
   */
  private final TileMap mapEngine;

  /**
   * Create a map view.
   */
  public MapView2(MapHost host, MapDescriptor parent, InputTarget overlay) {
    super(host, parent);
    rotate90.rotate((float) Math.toRadians(90), viewWidth / 2, viewHeight / 2);
    rotate180.rotate((float) Math.toRadians(180), viewWidth / 2, viewHeight / 2);
    rotate270.rotate((float) Math.toRadians(270), viewWidth / 2, viewHeight / 2);
    parentRegion = parent;
    mapInfo = parent.getMapData();
    int viewHeight2 = viewWidth;
    int newHeight = viewHeight;
    this.overlay = overlay;
    if (mapInfo.tiledWidth == mapInfo.tiledHeight) {
      viewHeight2 = newHeight > viewHeight2 ? newHeight : viewHeight2;
      swapAxes = true;
      newHeight = viewHeight2;
    } else {
      swapAxes = false;
    }
    HeadingTracker.setOffset(0);
    boolean tiled = !(mapInfo.tiledColumns == 0 && mapInfo.tiledRows == 0);
    final TileMap somEngine = new TileMap(
        viewHeight2, newHeight, tiled,
        // blocking is switched off by the "map blocking" property
        !AppRoot.getInstance().
            hasKey("map blocking") && tiled, parent);
    mapEngine = somEngine;
    mapEngine.setListener(this);
    busy = mapEngine.cacheCapacity != 0;
    if (AppSettings.instance.isAndroid()) {
      // create the image buffer for the map view
      offscreenImage = ShadowCanvas.createImage(viewWidth, viewHeight, false);
    }
  }

  /**
   * Update the distance overlay element.
   *
   * @param g graphics context
   * @param centerX X position of the center of the graphics context
   * @param centerY Y position of the center of the graphics context
   */
  private void drawRouteOverlay(Graphics g, int centerX, int centerY) {
    // Target position relative to the current view origin; when it lies inside the view and
    // forcePath is off, no overlay is drawn.
    int currentX = targetX - getX();
    int currentY = targetY - getY();
    if (currentX >= 0 && currentX <= viewWidth &&
        currentY >= 0 && currentY <= viewHeight && !forcePath) {
      return;
    } // end if
    float zoomFactor = getZoomLevel();
    if (routeActive) {
      g.setColor(MapSymbols.accentColor);
      // Line width is divided by the zoom factor so it keeps a constant on-screen thickness once
      // the image is scaled.
      MapSymbols.drawThickLine(g, centerX, centerY, currentX, currentY, (int) (MapSymbols.penSize / zoomFactor));
      MapSymbols.drawThickLine(g, centerX, centerY, startX - getX(), startY - getY(), (int) (MapSymbols.penSize / zoomFactor));
      return;
    } // end if
    // Determine the length of the arrow, dependant on distance
    // max of 48% of view width
    float diffX = currentX - centerX;
    float diffY = currentY - centerY;
    double diffXY2 = Math.sqrt(diffX * diffX + diffY * diffY);
    // The arrow is at most 48% of the view width and two thirds of the distance; with width 240
    // and zoom 1, maxExtent is 115.2.
    float maxExtent = (float) (viewWidth * 0.48) / zoomFactor;
    float markerExtent = (float) Math.min(maxExtent, 0.667f * diffXY2);
    // Also returns on zero distance, so the later division by length never divides by zero, and
    // skips arrows shorter than 100 pixels at zoom 1.
    if (diffXY2 <= 0 || markerExtent <= 100 / zoomFactor) {
      return;
    } // end if
    // The arrow tip is repeated in the polygon between the head points
    float length = (float) diffXY2;
    float dirX = diffX / length;
    float dirY = diffY / length;
    float headNormalX = -dirY;
    // The arrowhead is 10% of the maximum extent long; it is set back from the tip along the
    // direction and spread sideways along the normal.
    float arrowLength = maxExtent * 0.1f;
    final int[] polyline = new int[12];
    polyline[0] = centerX;
    polyline[1] = centerY;
    scratchPoint[0] = (int) (centerX + dirX * markerExtent);
    scratchPoint[1] = (int) (centerY + dirY * markerExtent);
    // Six points: the center, then the tip repeated between the two head points, so the polygon
    // runs out along the shaft and around the head.
    polyline[2] = polyline[6] = polyline[10] = scratchPoint[0];
    polyline[3] = polyline[7] = polyline[11] = scratchPoint[1];
    // bearing of the arrow in degrees
    int bearing = GeoMath.bearingDegrees(centerX, centerY,
        polyline[2], polyline[3]);
    // first point of the arrowhead
    scratchPoint[0] = (int) (centerX + (dirX * (markerExtent - arrowLength) +
        headNormalX * arrowLength));
    scratchPoint[1] = (int) (centerY + (dirY * (markerExtent - arrowLength) +
        dirX * arrowLength));
    polyline[4] = scratchPoint[0];
    polyline[5] = scratchPoint[1];
    // Add the second point of the arrowhead
    scratchPoint[0] = (int) (centerX + (dirX * (markerExtent - arrowLength) -
        headNormalX * arrowLength));
    scratchPoint[1] = (int) (centerY + (dirY * (markerExtent - arrowLength) -
        dirX * arrowLength));
    polyline[8] = scratchPoint[0];
    polyline[9] = scratchPoint[1];
    // paint the target marker arrow
    MapSymbols.fillPolygon(g, polyline, 6, MapSymbols.courseColor[0], (int) (MapSymbols.penSize / zoomFactor));
    if (parentRegion == null) {
      return;
    } // end if
    // determine the lat/lon of the current and display the distance
    // to the destination point
    Coordinate myLocation = getCurrentLocation();
    Coordinate destination = parentRegion.gridToLocation(targetX, targetY);
    if (myLocation == null || destination == null) {
      return;
    } // end if
    double distance = myLocation.distanceTo(destination);
    // Distance is rounded to whole hundreds and divided by ten to give one decimal; 12345 becomes
    // 123, then 12.3.
    double distanceKm = (MathUtil.roundHalfAway(
        distance / 100)) / 10.0;
    int formattedBearing = MathUtil.roundHalfAway(myLocation.bearing(destination));
    String etaSuffix = formatDistanceSuffix(distance);
    StringBuffer sb = new StringBuffer();
    sb.append(distanceKm);
    sb.append(" ");
    sb.append(StringTable.kmUnit);
    sb.append(" ");
    sb.append(formattedBearing);
    sb.append("\u00B0"); // degree symbol
    // The ETA suffix is added only when the offscreen buffer setting is off, although the speed
    // tracker is updated in every case.
    if (!AppSettings.instance.isAndroid()) {
      sb.append(etaSuffix);
    } // end
    String distanceText = new StringBuffer().
        append(StringTable.distanceLabel).
        append(" ").
        append(sb).
        toString();
    AppContext.getApplication().getMapController().addWaypoint(distanceText, 1);
    // The text is placed beside the arrow and kept readable
    // by turning it for bearings pointing left.
    float textX;
    float textY;
    // For bearings between 90 and 270 the text is turned by 180 degrees and moved to the other
    // side of the arrow, so it never reads upside down.
    if (90 < bearing && bearing < 270) {
      bearing += 180;
      textX = headNormalX * 0.1f + dirX * 0.1f;
      textY = 0.1f * dirY + dirX * 0.1f;
    } else {
      textX = dirX * 0.1f - headNormalX * 0.1f;
      textY = 0.1f * dirY - dirX * 0.1f;
    } // end if
    scratchPoint[0] = (int) (centerX + textX * maxExtent);
    scratchPoint[1] = (int) (centerY + textY * maxExtent);
    // Text size grows with the view size and shrinks with zoom; a 240x320 view at zoom 1 gives 11.
    int size = (int) ((viewWidth + viewHeight) / (zoomFactor * 50));
    CanvasOps.drawString(g, sb.toString(), size,
        scratchPoint[0], scratchPoint[1], bearing, 3);
  }

  /**
   * Draw a placeholder grid for a tile without image.
   *
   * @param g graphics context
   * @param cell the tile to be processed
   * @param orientation rotation indicator
   */
  private void drawTileGrid(Graphics g, LabelCell cell, int orientation) {
    // handle rotations
    int lrs = cell.height;
    int tbs = cell.width;
    // Orientations 5 and 6 keep the cell width and height; any other value swaps them.
    if ((orientation != 5) && (orientation != 6)) {
      // swap width and height for orientations other than 5 and 6
      int i = tbs;
      tbs = lrs;
      lrs = i;
    }
    drawBorder(g, cell.xPosition, cell.yPosition, lrs, tbs);
    // grid spacing is 1/25 of the larger view side
    int step = viewHeight > viewWidth ? viewHeight / 25 : viewWidth / 25;
    int maxY = cell.yPosition + tbs;
    int maxX = cell.xPosition + lrs;
    // horizontal grid lines
    int y = cell.yPosition;
    while (y < maxY - step / 2) {
      g.drawLine(cell.xPosition, y, maxX, y);
      y += step;
    }
    // vertical grid lines
    int x = cell.xPosition;
    while (x < maxX - step / 2) {
      g.drawLine(x, cell.yPosition, x, maxY);
      x += step;
    }
  }

  /**
   * Draw a tile background.
   *
   * @param g graphics context
   * @param x X origin of the background
   * @param y Y origin of the background
   * @param wt width of the background
   * @param ht height of the background
   */
  private void drawBorder(Graphics g, int x, int y, int wt, int ht) {
    // light gray background, darker pen for the grid lines
    g.setColor(0xFFDDDDDD);
    g.fillRect(x, y, wt, ht);
    g.setColor(0xFFB0B0B0);
  }

  /**
   * Draw the focus bullet.
   *
   * @param g graphics context
   * @param contextWestX west X corner of the surrounding context map
   * @param contextNorthY north Y corner of the surrounding context map
   */
  private void drawFocusMarker(Graphics g, int contextWestX, int contextNorthY) {
    if (MapView3.visible && focusPoint != null && parentRegion != null) {
      parentRegion.toPixels(focusPoint, scratchPoint);
      scratchPoint[0] -= contextWestX;
      scratchPoint[1] -= contextNorthY;
      // paint bullet with a size that decreases visually with zoom level
      float zoomFactor = getZoomLevel();
      int markerRadius = (int) (MapSymbols.dotRadius / zoomFactor);
      g.setColor(MapSymbols.pointColor);
      g.fillArc(scratchPoint[0] - markerRadius, scratchPoint[1] - markerRadius,
          markerRadius * 2, markerRadius * 2, 0, 360);
    } // end if
  }

  /**
   * Bitmap rendering for non-native zoom level.
   *
   * @param g graphics context
   * @param zoomLevel currently selected zoom level
   */
  private void drawScaledImage(Graphics g, int zoomLevel) {
    // create original single pixel map level image
    BitmapRender:
    {
    }
    Image bitmap = renderMapTiles(zoomLevel,
        0, false, null, true);
    if (bitmap == null) {
      return;
    } // end if
    if (g instanceof Painter) {
      // draw the current map tile image scaled to the view
      g.paintWidget(bitmap, 0, 0, viewWidth, viewHeight, true);
    } else {
      // create the scaling arrays
      int sw = bitmap.getWidth();
      // Each source pixel is repeated zoomLevel times across and each row zoomLevel times down; a
      // 120-pixel row at zoom 2 gives 240.
      int dw = sw * zoomLevel;
      int h = bitmap.getHeight();
      // manage the working buffers
      if (scanlineBuffer == null || scanlineBuffer.length != dw || columnBuffer.length != sw) {
        columnBuffer = new int[sw];
        scanlineBuffer = new int[dw];
      } // end if
      // outer loop: repetitive vertical scaling
      int td = 0;
      for (int ts = 0; ts < h; ts++) {
        // read one row from the original bitmap
        bitmap.getRGB(columnBuffer, 0, sw, 0, ts, sw, 1);
        int ix = 0;
        for (int x = 0; x < sw; x++) {
          // write the line with the pixel duplicated n times
          int pixel = columnBuffer[x];
          for (int jump = 0; jump < zoomLevel; jump++) {
            scanlineBuffer[ix + jump] = pixel;
          } // end for
          ix += zoomLevel;
        } // end for
        // duplicate the line n times
        for (int jump = 0; jump < zoomLevel; jump++) {
          g.drawRGB(scanlineBuffer, 0, dw, 0, td + jump, dw, 1, false);
        } // end for
        td += zoomLevel;
      } // end for
    } // end if
  }

  /**
   * Accelerating scrolling.
   *
   * @return current scroll step
   */
  private int nextFrameStep() {
    final long currentTime = System.currentTimeMillis();
    // After more than 1 s without a key the step resets to 2; otherwise it rises by 2 per call up
    // to 32.
    if (currentTime - lastRequestTime > 1000) {
      frameStep = 2;
    } else if (frameStep < 32) {
      // increase scroll speed
      frameStep += 2;
    }
    // The timestamp is not refreshed while busy, so a long load lets the next key start slow
    // again.
    if (!isBusy()) {
      // ignore successive busy states
      lastRequestTime = currentTime;
    }
    return frameStep;
  }

  /**
   * Estimates ETA using a simple speed tracker.
   *
   * @param remainingDistance distance left to the target
   * @return formatted ETA string, empty if speed unavailable
   */
  private String formatDistanceSuffix(double remainingDistance) {
    distanceTracker.update(remainingDistance, 0L);
    double speed = distanceTracker.getFilteredVelocity();
    if (speed > 0) {
      return "," + TextUtils2.formatHoursMinutes(speed);
    } // end if
    return "";
  }

  /**
   * Drag the map by converting pointer movement to map scroll actions.
   *
   * @param absoluteX current X pointer
   * @param absoluteY current Y pointer
   * @param press if a pressed event occurred
   * @return true if the map was moved
   */
  private boolean dragMapTo(int absoluteX, int absoluteY, boolean press) {
    // A negative last position, set by pointerPressed, means a new gesture; the first move becomes
    // the reference, so no jump happens.
    if (lastPointerX < 0) {
      // warm-up
      lastPointerX = absoluteX;
    } // end if
    if (lastPointerY < 0) {
      // warm-up
      lastPointerY = absoluteY;
    } // end if
    // run a dwell filter with a 4 pixel radius
    if (press && (handlingInput || busy2 || 16 >= MathUtil.distanceSquared(
        lastPointerX, lastPointerY, absoluteX, absoluteY))) {
      return false;
    } // end if
    // set the maximum step length
    int maxScrollUnit = (viewHeight > viewWidth ? viewHeight / 10 : viewWidth / 10);
    if (maxScrollUnit == 0) {
      maxScrollUnit = 100;
    } // end if
    // invert the map movement to the pointer movement
    int dX, dY;
    int currentX = getCenterX();
    int currentY = getCenterY();
    int scrollDir = HeadingTracker.getOffset();
    // The pointer delta is inverted and mapped by orientation so the map follows the finger; an
    // unknown orientation gives no movement.
    if (scrollDir == 0) {
      dX = (absoluteX - lastPointerX) * -1;
      dY = (absoluteY - lastPointerY) * -1;
    } else if (scrollDir == 3) {
      dX = (absoluteX - lastPointerX) * 1;
      dY = (absoluteY - lastPointerY) * 1;
    } else if (scrollDir == 6) {
      dY = (absoluteX - lastPointerX) * -1;
      dX = (absoluteY - lastPointerY) * 1;
    } else if (scrollDir == 5) {
      dY = (absoluteX - lastPointerX) * 1;
      dX = (absoluteY - lastPointerY) * -1;
    } else {
      dX = dY = 0;
    } // end if +
    // scroll speed depends on zoom level
    int zoomLevel = getZoomLevel();
    // Integer division by zoom, so at zoom 2 a 3-pixel move scrolls 1 map pixel.
    dX /= zoomLevel;
    dY /= zoomLevel;
    if (dX > maxScrollUnit) {
      // prevent jumps of the view on pointerDrag()
      dX = maxScrollUnit;
    } else if (dX < -maxScrollUnit) {
      dX = -maxScrollUnit;
    } // end if
    if (dY > maxScrollUnit) {
      dY = maxScrollUnit;
    } else if (dY < -maxScrollUnit) {
      dY = -maxScrollUnit;
    } // end if
    // scroll the view
    int newCenterX = currentX + dX;
    int newCenterY = currentY + dY;
    // remember the pointer position
    lastPointerX = absoluteX;
    lastPointerY = absoluteY;
    // Scroll errors are swallowed and the drag still reports true.
    try {
      moveViewTo(newCenterX, newCenterY);
    } catch (Exception e) {
    } // end try
    return true;
  }

  /**
   * Apply a new translation and fetch the tiles for it.
   *
   * @param newX new X translation
   * @param newY new Y translation
   */
  private void updateViewport(int newX, int newY) {
    try {
      synchronized (this) {
        // Scrolling is applied only when smooth mode is already on, or when the XOR of the two
        // translations equals wrapState; the first match turns smooth mode on for all later calls.
        if (smooth || (newX ^ newY) == wrapState) {
          smooth = true;
          // limit scrolling at (max, max)
          int canvasRight = viewWidth + newX;
          int canvasBottom = viewHeight + newY;
          // A translation is taken only while the view's right or bottom edge stays strictly
          // inside the engine's map extent, so scrolling stops at (max, max) and the previous panX
          // or panY is kept.
          if (canvasRight < mapEngine.mapWidth) {
            panX = newX;
          } // end if
          if (canvasBottom < mapEngine.mapHeight) {
            panY = newY;
          } // end if
          newX = panX;
          newY = panY;
          if (swapAxes) {
            if (viewHeight > viewWidth) {
              // With swapped axes the tile engine works on a square of the larger view side, so
              // the translation is shifted back by halfDiff to center the real view in that
              // square.
              newX -= halfDiff;
              if (scrollStep == 0 && offsetX < 0) {
                newX = 0;
              } // end if
            } else {
              newY -= halfDiff;
              if (scrollStep == 0 && offsetY < 0) {
                newY = 0;
              } // end if
            } // end if
          } // end if
          // While an automatic scroll runs onto a blocked tile, the paint guard is held so
          // paintMap defers, and the old tile array is dropped so fetchTiles allocates a new one.
          if (autoScrolling && mapEngine.isTileBlocked(newX + offsetX,
                  newY + offsetY, true)) {
            // hints the paint manager that a
            // load is in progress
            paintGuard.lock(this);
            busy2 = true;
            tiles = null;
          } // end if
          tiles = mapEngine.fetchTiles(newX + offsetX, newY + offsetY, tiles, false);
          busy2 = false;
        } // end if
      } // end synchronized
      // The base anchor is updated outside the lock from panX/panY, which may still hold the
      // previous values if the new translation ran past the map edge.
      super.setAnchorAt(panX, panY);
    } // end try
    finally {
      // The finally block always releases the paint guard and clears busy2 and handlingInput, even
      // if fetching tiles throws, so input and painting are never left blocked.
      paintGuard.unlock(this);
      busy2 = false;
      handlingInput = false;
    } // end finally
  }

  /**
   * Release the buffered rendering buffers.
   */
  private synchronized void releaseBuffers() {
    if (offscreenImage != null) {
      offscreenImage = null;
      columnBuffer = null;
      scanlineBuffer = null;
    } // end if
  }

  /**
   * Show the map screen for the current map and anchor.
   */
  public static void launchCurrentMap() {
    MapDescriptor region = parentRegion;
    showMapScreen(region, region.mapIndex, anchorX, anchorY);
  }

  /**
   * Show the map screen.
   */
  public static void showMapScreen(MapSource region, int zoomLevel, int anchorX, int anchorY) {
    GrantState trialOverlay = TrialTimer.createSession(region, zoomLevel, anchorX, anchorY);
    if (MapLayer.updateCachedOwner(region, trialOverlay)) {
      AppContext.getApplication().getMapController().exportTracks(
          new ByteData[]{LicenseService.BASE_LICENSE, parentRegion.getImage()}
          , TrialTimer.getTrackerId(), trialOverlay);
    } // end if
  }

  /**
   * Set the point marked by the focus bullet.
   *
   * @param lonlat the focus point, null for none
   */
  public void setFocusPoint(Coordinate lonlat) {
    this.focusPoint = lonlat;
  }

  /**
   * Paint the deferred map change.
   */
  public void flushPendingRepaint() {
    // The deferred repaint is carried out only when auto advance is on, and it is cleared so it
    // runs once.
    if (deferredRepaint && autoAdvance) {
      setMode(4);
      // run only once
      deferredRepaint = false;
    }
  }

  /**
   * Paint the map tiles.
   *
   * @param g      graphics context
   * @param direct draw every tile image without testing the clipping area
   * @return false if painting is deferred
   */
  public boolean paintMap(Graphics g, boolean direct) {
    // Painting is deferred only when another holder has the guard and g.getClipY() is zero; in any other
    // case painting goes ahead even without the lock.
    if (!paintGuard.tryLock(g) && g.getClipY() == 0) {
      return false;
    } // end if
    int orientation = HeadingTracker.getOffset();
    int c = g.getColor();
    boolean grid = false;
  try {
    LabelCell[] thisTile = tiles;
    grid = thisTile != null;
    int zoomLevel = getZoomLevel();
    if (grid) {
      // After a reload every tile must carry an image before drawing; one missing image aborts the
      // paint with false and leaves needsReload set so the next paint checks again.
      if (needsReload) {
        for (int t = 0; t < thisTile.length; t++) {
          LabelCell t2 = thisTile[t];
          // test for thread interference and tile loaded
          if (t2 == null || t2.image == null) {
            // one tile not valid - needs re-fill
            return false;
          } // end if
        } // end for
        needsReload = false;
      } // end if
      // While busy is set, rotation is ignored and zoom is clamped to 1, so tiles are drawn
      // directly and unrotated.
      if (busy) {
        orientation = 0;
        if (zoomLevel > 1) {
          zoomLevel = 1;
        } // end if
      } else if (orientation != 0 || swapAxes) {
        // the NxN grid arrangement needs rearrangement for rotation
        LabelCell.arrange(thisTile, viewWidth, viewHeight, halfDiff, orientation, swapAxes);
      } // end if
      if (zoomLevel == 1) {
        // direct rendering
        final int len = thisTile.length;
        int imageEnd = Integer.MAX_VALUE;
        // paint visible tile image
        for (int ts = 0; ts < len; ts++) {
          LabelCell cell = thisTile[ts];
          if (cell == null) {
            continue;
          } // end if
          // identify topmost tile position
          int yPosition = cell.yPosition;
          // imageEnd tracks the smallest tile top; if it stays above 0 the strip above the tiles
          // is filled with the background, and MAX_VALUE means no tile was seen.
          if (yPosition < imageEnd) {
            imageEnd = yPosition;
          } // end if
          if (cell.width <= 0 || cell.height <= 0) {
            continue;
          } // end if
          if (cell.image != null) {
            // Tile images are drawn only while busy is set; with direct set the clip test is
            // skipped, otherwise only tiles meeting the clip area are drawn.
            if (busy && (direct || g.intersects(cell.xPosition, yPosition,
                cell.image.getWidth(), cell.image.getHeight()))) {
              g.drawImage(cell.image, cell.xPosition, cell.yPosition, 0);
            } // end if
          } else {
            // no image: draw a placeholder grid
            drawTileGrid(g, cell, orientation);
            g.setColor(c);
          } // end if
        } // end for
        // fill the area above the tiles
        if (imageEnd > 0 && imageEnd != Integer.MAX_VALUE) {
          drawBorder(g, 0, 0, viewWidth, imageEnd);
        } // end if
      } else {
        drawScaledImage(g, zoomLevel);
      } // end if
    } // end if
  } catch (Exception z) {
    z.printStackTrace();
    throw z;
  } finally {
    g.setColor(c);
    paintGuard.unlock(g);
  } // end finally
    if (grid) {
      if (g.getClipX() == 0) {
        int contextWidth = halfWidth;
        int contextHeight = halfHeight;
        // With a nonzero scroll step the context center is moved by the display offset along the
        // axis that the current orientation maps to vertical.
        if (scrollStep != 0) {
          switch (orientation) {
            case 6:
              contextHeight += offsetX;
              break;
            case 5:
              contextHeight -= offsetX;
              break;
            case 3:
              contextHeight += offsetY;
              break;
            case 0:
              contextHeight -= offsetY;
              break;
          } // eof scan
        } // end if
        g.setColor(0xFF0000FF);
        // At a map edge a blue limit line is drawn through the context center, vertical for the X
        // bound and horizontal otherwise, labelled 7 pixels off.
        if (outOfBoundsX || outOfBoundsY) {
          if (outOfBoundsX) {
            g.drawLine(contextWidth, 0, contextWidth, viewHeight);
          } else {
            g.drawLine(0, contextHeight, viewWidth, contextHeight);
          } // end if
          g.drawString("Ende", contextWidth + 7, contextHeight + 7, 20);
        } // end if
        // A target at zero or a negative coordinate counts as no target; clearTarget sets (0, 0).
        if (targetX > 0 && targetY > 0) {
          drawRouteOverlay(g, contextWidth, contextHeight);
        } // end if
      } // end if draw grid
    }  else if (overlay != null) {
      // map screen not ready
      boolean previous = overlay.isEnabled();
      overlay.setEnabled(true);
      overlay.handleCommand(g);
      overlay.setEnabled(previous);
    } else {
      // use black background on screen start and exit
      g.setColor(0);
      g.fillRect(0.0F, 0.0F, mapEngine.viewWidth, mapEngine.viewHeight);
    } // eof tiles available
    g.setColor(c);
    // always draw the focus bullet last
    drawFocusMarker(g, anchorX, anchorY);
    return true;
  }

  /**
   * Paint the map canvas now.
   */
  public void repaintNow() {
    run();
  }

  /**
   * Move to (x,y) screen center coordinates.
   */
  @SneakyThrows
  public void moveToWithRetry(final int absX, final int absY) {
    // make a number of trials then give up - may not be ready
    for (int tries = 0; tries < 40 && !scrollTo(absX, absY, true); tries++) {
      Thread.sleep(50);
    } // end for
  } // end moveToWithRetry

  /**
   * Move to (x,y) coordinates.
   *
   * @param wait true to flush the tile loads afterwards
   */
  public void moveAndRefresh(int x, int y, boolean wait) {
    moveToWithRetry(x, y);
    if (wait) {
      mapEngine.flushLoads();
    } // end if
  }

  @Override
  public synchronized void onValue(String p) {
    if (p.equals("map rotation")) {
      HeadingTracker.setManual(AppRoot.getInstance().getInt(p) != 0);
    } else if (p.equals("map blocking")) {
      mapEngine.setBlocking(AppRoot.getInstance().hasKey(p));
    } else if (p.equals("map next")) {
      autoAdvance = AppRoot.getInstance().hasKey(p);
    } // end if
  }

  /**
   * Erase side stripes for rotated map rendering.
   *
   * @param g graphics context
   */
  public void paintLetterbox(Graphics g) {
    int orientation = HeadingTracker.getOffset();
    // Stripes are erased only for orientations 5 and 6 without swapped axes.
    if (swapAxes || (orientation != 6 && orientation != 5)) {
      return;
    } // end if
    g.setColor(0xFFFFFF);
    if (viewWidth < viewHeight) {
      g.fillRect(0.0F, 0.0F, viewWidth, halfDiff);
      g.fillRect(0.0F, viewHeight - halfDiff - 1, viewWidth, viewHeight);
    } else {
      g.fillRect(0.0F, 0.0F, halfDiff, viewHeight);
      g.fillRect(viewWidth - halfDiff, 0.0F, viewWidth, viewHeight);
    } // end if
  } // end paintFill

  /**
   * Get the current location.
   *
   * @return lon/lat or null if position unknown.
   */
  public Coordinate getCurrentLocation() {
    // An anchor at (0, 0) counts as no position.
    if (anchorX == 0 && anchorY == 0) {
      return null;
    } // end if
    Coordinate lonlat = null;
    if (parentRegion != null) {
      MapDescriptor region = parentRegion;
      lonlat = region.gridToLocation(getCenterX(), getCenterY());
    } // end if
    return lonlat;
  }

  /**
   * Render the map tiles into an image.
   *
   * @return the image, or null if tiles are still to be loaded
   */
  public Image renderMapTiles(int zoomFactor, int bearingRadians,
      boolean rotateDef, Image destination, boolean keepOrientation) {
    int activeRotation = HeadingTracker.getOffset();
    int effectiveZoomLevel = zoomFactor;
    // At zoom 2 a 240x320 view renders a 120x160 image, centered with a 60x80 margin.
    int divX = MapView3.viewWidth / effectiveZoomLevel;
    int divY = MapView3.viewHeight / effectiveZoomLevel;
    int divWX = (MapView3.viewWidth - divX) / 2;
    int divWY = (MapView3.viewHeight - divY) / 2;
    LabelCell[] tiles = this.tiles;
    // Returns null while the engine still has tiles to load, only when rotateDef is set.
    if (rotateDef && tiles != null && mapEngine.needsLoad()) {
      return null;
    } // end if
    // create the image buffer - or use the caller-supplied one
    if (destination == null) {
      if (offscreenImage == null || offscreenImage.getWidth() != divX ||
          offscreenImage.getHeight() != divY) {
        offscreenImage =
            ShadowCanvas.createImage(divX, divY, false);
      } // end if
      destination = offscreenImage;
    } // end if
    Graphics g = destination.getGraphics();
    int c = g.getColor();
    boolean transform;
    if (AppController.pendingRefresh && getZoomLevel() == 1) {
      transform = true;
    } else {
      transform = false;
    } // end if
    if (transform) {
      CanvasOps.applyCameraTransform(g);
    } // end
    boolean rotated = false;
    // A nonzero bearing with keepOrientation off rotates the whole canvas, so tile grid rotation
    // is turned off.
    if (!keepOrientation && bearingRadians != 0) {
      g.setActive(true);
      g.setScale(360 - bearingRadians);
      rotated = true;
      activeRotation = 0;
    } // end if
    if (tiles != null) {
      if (!busy && (activeRotation != 0 || swapAxes)) {
        // the NxN grid arrangement needs rearrangement for rotation
        LabelCell.arrange(tiles, viewWidth, viewHeight,
            halfDiff, activeRotation, swapAxes);
      } // end if
      final int len = tiles.length;
      // paint visible tile image
      for (int ts = 0; ts < len; ts++) {
        LabelCell cell = tiles[ts];
        if (cell == null) {
          continue;
        } // end if
        if (effectiveZoomLevel != 1) {
          // center the reduced area in the image
          g.translate(-divWX - g.getTranslateX(),
              -divWY - g.getTranslateY());
        } // end if
        if (cell.image != null) {
          if (busy) {
            g.drawImage(cell.image, cell.xPosition, cell.yPosition, 0);
          }
        } else {
          // no image: draw a placeholder grid
          drawTileGrid(g, cell, activeRotation);
          g.setColor(c);
        } // end if
      } // end for
    } // end if
    if (rotated) {
      g.setActive(false);
    }
    else if (transform) {
      CanvasOps.restoreCanvas(g);
    } // end if
    return destination;
  }

  /**
   * Test if tiles are available.
   *
   * @return true if tiles are present
   */
  public synchronized boolean hasTiles() {
    return tiles != null;
  }

  /**
   * Test the map engine for blocked tiles at the given translation.
   *
   * @return the map engine's blocked state, false while suspended
   */
  public boolean canPanTo(int destX, int destY) {
    if (mapEngine.suspended) {
      return false;
    } // end if
    // limit scrolling at (max, max)
    int rightBound = destX + viewWidth;
    int bottomBound = viewHeight + destY;
    int newX = destX,
        newY = destY;
    // Mirrors updateViewport: a translation past the map edge falls back to the current panX/panY,
    // and the swap shift is clamped at 0.
    if (rightBound >= mapEngine.mapWidth) {
      newX = panX;
    } // end if
    if (bottomBound >= mapEngine.mapHeight) {
      newY = panY;
    } // end if
    if (MapView3.swapAxes) {
      if (MapView3.viewHeight > MapView3.viewWidth) {
        if (newX > halfDiff) {
          newX -= MapView3.halfDiff;
        } else {
          newX = 0;
        } // end if
      } else {
        if (newY > halfDiff) {
          newY -= halfDiff;
        } else {
          newY = 0;
        } // end if
      } // end if
    } // end if
    return mapEngine.isTileBlocked(newX + offsetX, newY + offsetY, false);
  }

  @Override
  public boolean onPointerPressed(int x, int y) {
    return dragMapTo(x, y, true);
  }

  public boolean isBusy() {
    return busy2;
  }

  /**
   * The x position of the last pointer event of the current gesture, -1 before the first one.
   */
  public int getPointerX() {
    return lastPointerX;
  }

  /**
   * The y position of the last pointer event of the current gesture, -1 before the first one.
   */
  public int getPointerY() {
    return lastPointerY;
  }

  @Override
  public boolean setAnchorAt(int panX, int panY) {
    // Only one translation runs at a time; a second call is refused until run or updateViewport
    // clears handlingInput.
    if (!handlingInput) {
      handlingInput = true;
      this.panX = panX;
      this.panY = panY;
      run();
      return true;
    } // end if
    return false;
  }

  @Override
  public synchronized void handleTap(int width, int height) {
    MapDescriptor region = parentRegion;
    if (region != null && (viewWidth != width || viewHeight != height)) {
      mapInfo = region.getMapData();
      int centerX = getCenterX();
      int centerY = getCenterY();
      setViewport(width, height, parentRegion);
      if (mapInfo.tiledWidth == mapInfo.tiledHeight) {
        if (viewHeight > viewWidth) {
          mapEngine.viewWidth = viewHeight;
          mapEngine.viewHeight = viewHeight;
        } else {
          mapEngine.viewWidth = viewWidth;
          mapEngine.viewHeight = viewWidth;
        } // end if
        swapAxes = true;
      } else {
        swapAxes = false;
        mapEngine.viewWidth = viewWidth;
        mapEngine.viewHeight = viewHeight;
      } // end if
      int tileHeight = mapEngine.tileHeight;
      int tileWidth = mapEngine.tileWidth;
      // Non-square tiles smaller than the engine view are refused with handlingInput cleared
      // first.
      if (tileHeight != tileWidth && (tileHeight < mapEngine.viewHeight || tileWidth < mapEngine.viewWidth)) {
        handlingInput = false;
        throw new IllegalArgumentException(StringTable.mapDisplayUnsupported);
      } // end if
      try {
        mapEngine.resize(mapEngine.viewWidth, mapEngine.viewHeight, false);
        moveViewTo(centerX, centerY);
      } catch (Exception e) {
        AppLog.logError(StringTable.err0057MapAnchorAlt, e);
      } finally {
        handlingInput = false;
      } // end try
    } // end if
  }

  /**
   * Test if the map engine is idle.
   *
   * @return the map engine's idle state
   */
  public boolean isMapReady() {
    return mapEngine.isIdle();
  }

  @Override
  public boolean handlePointer(int x, int y) {
    lastPointerX = -1;
    lastPointerY = -1;
    return true;
  }

  /**
   * Paint the visible overlay.
   *
   * @param g graphics context
   * @return false if painting is deferred
   */
  @Override
  public boolean handleCommand(Graphics g) {
    return paintMap(g, true);
  }

  public int scrollWithDelay(int key, int state) {
    return scrollByKeyStep(key, state, nextFrameStep());
  }

  /**
   * Refresh the map view.
   */
  @Override
  public void update() {
    setMode(1);
  }

  /**
   * Scroll the map by a key.
   *
   * @param keyCode direction code 1, 2, 5 or 6
   * @param step scroll distance, -1 for none
   * @return 1 if consumed, -1 if not scrolled, 0 otherwise
   */
  public int scrollByKeyStep(int keyCode, int state, int step) {
    // Keys are ignored while a translation is running.
    if (handlingInput) {
      return -1;
    } // end if
    lastKey = keyCode;
    if (step == -1) {
      return -1;
    } // end if
    int orientation = HeadingTracker.getOffset();
    int centerX = getCenterX();
    int centerY = getCenterY();
    lastKey = keyCode;
    int action = keyCode;
    // turn the key direction by the current orientation
    switch (keyCode) {
      case 1:
        switch (orientation) {
          case 3:
            action = 6;
            break;
          case 5:
            action = 2;
            break;
          case 6:
            action = 5;
            break;
        } // eof switch
        keyHandled = true;
        break;
      case 2:
        switch (orientation) {
          case 3:
            action = 5;
            break;
          case 5:
            action = 6;
            break;
          case 6:
            action = 1;
            break;
        } // eof switch
        keyHandled = true;
        break;
      case 5:
        switch (orientation) {
          case 3:
            action = 2;
            break;
          case 5:
            action = 1;
            break;
          case 6:
            action = 6;
            break;
        } // eof switch
        keyHandled = true;
        break;
      case 6:
        switch (orientation) {
          case 3:
            action = 1;
            break;
          case 5:
            action = 5;
            break;
          case 6:
            action = 2;
            break;
        } // eof switch
        keyHandled = true;
        break;
      default:
        lastKey = -1;
        return 0;
    } // eof dispatcher
    switch (action) {
      case 1:
        centerY -= step;
        break;
      case 2:
        centerX -= step;
        break;
      case 5:
        centerX += step;
        break;
      case 6:
        centerY += step;
        break;
      default:
        return 0;
    } // end switch
    try {
      moveViewTo(centerX, centerY);
    } catch (Exception e) {
    } // end try
    return 1;
  }

  public void setMode(int mode) {
    throw null;
  }

  /**
   * Release the map engine and the rendering buffers.
   */
  @Override
  public void finalize() throws Throwable {
    if (AppSettings.instance.isAndroid()) {
      super.finalize();
      removeView();
      if (offscreenImage != null) {
        offscreenImage.setInteractive(false);
      } // end if
      // dispose the images and arrays
      offscreenImage = null;
      columnBuffer = null;
      scanlineBuffer = null;
    } // end if
  }

  /**
   * Reload the tiles at the current translation.
   */
  public void reinitialize() {
    // Only positive translations reload; zero counts as not positioned.
    if (mapEngine != null && panX > 0 && panY > 0) {
      mapEngine.clearCaches();
      setAnchorAt(panX, panY);
      setMode(1);
    } // end if
  }

  /**
   * Dispose the map engine.
   */
  @Override
  public void removeView() {
    mapEngine.dispose();
  }

  /**
   * Set the target and route overlay.
   *
   * @param targetX absolute x position in map coordinates
   * @param targetY absolute y position in map coordinates
   * @param forcePath true to draw the overlay even if the target is on screen
   * @param mobile true to draw lines to the target and the start instead of the arrow
   * @param snapX x position of the start
   * @param snapY y position of the start
   */
  public void setTarget(int targetX, int targetY, boolean forcePath, boolean mobile,
      int snapX, int snapY) {
    this.targetX = targetX;
    this.targetY = targetY;
    this.forcePath = forcePath;
    this.routeActive = mobile;
    this.startX = snapX;
    this.startY = snapY;
    this.distanceTracker.reset();
  }

  @Override
  public boolean isScrollable() {
    return true;
  }

  @Override
  public boolean handleDrag(int x, int y) {
    handlingInput = false;
    return dragMapTo(x, y, false);
  }

  /**
   * Reset view variables. All dynamic map data is cleared by this call.
   */
  public synchronized void reset() {
    // remove the displacement offset
    offsetX = 0;
    offsetY = 0;
    tiles = null;
    mapInfo = null;
    parentRegion = null;
    if (mapEngine != null) {
      mapEngine.dispose();
    } // end if
    AppContext.noop();
    setZoomLevel(1);
    // remove the image buffer
    releaseBuffers();
  }

  /**
   * Clear the target in the view.
   */
  public void clearTarget() {
    setTarget(0, 0, false, false, 0, 0);
  }

  /**
   * Move the view to the given position.
   *
   * @param absoluteX X coordinate
   * @param absoluteY Y coordinate
   * @return the scroll result
   */
  public boolean moveViewTo(int absoluteX, int absoluteY) {
    return scrollTo(absoluteX, absoluteY, false);
  }

  /**
   * True while a pan runs as auto scrolling over blocked tiles.
   */
  public boolean isAnimating() {
    return autoScrolling;
  }

  /**
   * Apply the pending translation and trigger the repaint.
   */
  @Override
  public void run() {
    try {
      // If the target is blocked, auto scrolling starts and run is queued on the UI thread; the
      // next run applies the translation.
      if (active && !autoScrolling && canPanTo(panX, panY)) {
        autoScrolling = true;
        setMode(2);
        AppController.runOnUi(this);
      } else {
        updateViewport(panX, panY);
        handlingInput = false;
        if (active) {
          if (autoScrolling) {
            setMode(3);
          } else {
            setMode(1);
          } // end if
        } // end if
        autoScrolling = false;
      } // end if
      // Auto advance repaints at once at a map edge or origin; otherwise the repaint is deferred.
      if (active && autoAdvance && (outOfBoundsX || outOfBoundsY || panX <= 0 || panY <= 0)) {
        flushPendingRepaint();
      } else {
        deferredRepaint = true;
      } // end if
    }  // end try
    catch (Exception e) {
      handlingInput = false;
      AppLog.logError(StringTable.err0057MapAnchorAlt, e);
    } // end try
  }

  /**
   * Move the view to a geographic location.
   *
   * @param lonlat the location
   * @return the grid position, or null if no map or location
   */
  public int[] locateOnMap(Coordinate lonlat) {
    if (lonlat == null || parentRegion == null || mapInfo == null) {
      return null;
    } // end if
    int[] gridXY = parentRegion.locationToGrid(lonlat);
    float gridX = gridXY[0];
    int pixelX = (int) (gridX * mapInfo.tiledScale);
    int pixelY = (int) (gridXY[1] * mapInfo.csScale);
    scrollTo(pixelX, pixelY, false);
    return gridXY;
  }

  @Override
  public String toString() {
    return "Map";
  }

  public void onDataChanged(OfflineMap desc) {
    // NOOP
  } // end onDataChanged()

  /**
   * Set a new map for this view.
   *
   * @param region the new map
   * @param zoomLevel heading offset to apply
   * @param pos location to center on, or null
   */
  public synchronized void loadMap(MapDescriptor region, int zoomLevel, Coordinate pos
  ) {
    int canvasDelta;
    smooth = false;
    reset();
    parentRegion = region;
    mapInfo = region.getMapData();
    // the scroll limits are at least the view size
    canvasDelta = viewHeight - region.height;
    if (canvasDelta > 0) {
      maxY = viewHeight;
    } else {
      maxY = region.height;
    } // end if
    canvasDelta = viewWidth - region.width;
    if (canvasDelta > 0) {
      maxX = viewWidth;
    } else {
      maxX = region.width;
    } // end if
    if (mapInfo.tiledWidth == mapInfo.tiledHeight) {
      if (viewHeight > viewWidth) {
        mapEngine.viewWidth = viewHeight;
        mapEngine.viewHeight = viewHeight;
      } else {
        mapEngine.viewWidth = viewWidth;
        mapEngine.viewHeight = viewWidth;
      } // end if
      swapAxes = true;
    } else {
      swapAxes = false;
      mapEngine.viewWidth = viewWidth;
      mapEngine.viewHeight = viewHeight;
    } // end if
    // The zoomLevel argument is used as the heading offset.
    HeadingTracker.setOffset(zoomLevel);
    boolean tiled = !(mapInfo.tiledColumns == 0 && mapInfo.tiledRows == 0);
    mapEngine.applyModel(tiled,
        !(AppRoot.getInstance().
            hasKey("map blocking")) && tiled,
        region);
    mapEngine.setListener(this);
    busy = mapEngine.cacheCapacity != 0;
    if (pos != null) {
      int[] xy = parentRegion.locationToGrid(pos);
      float gridX = xy[0];
      // convert to panel space
      int moveToX = (int) (gridX * mapInfo.tiledScale);
      int moveToY = (int) (xy[1] * mapInfo.csScale);
      // The anchor is the top-left corner, so half the view is subtracted to center the location.
      super.setAnchorAt(moveToX - halfWidth, moveToY - halfHeight);
    } // end if
  }

} // end class
