/*
 * Splits a drawn track into TrackStroke pieces. setOrigin starts the track, lineTo and moveTo add
 * points to the current stroke, and a full stroke is closed and continued in a new one. Painting
 * walks every stroke and draws only those whose shifted area meets the drawer's width-by-height
 * box.
 */
package app.overlay2;

import app.core.ObjectList;
import app.geom.BoundingBox;
import app.geom.Point2d;

import javax.microedition.lcdui.Graphics;

/**
 * Collects drawn track strokes.
 */
public class TrackDrawer {

  private ObjectList<TrackStroke> strokes;
  private TrackStroke current;
  private Point2d startPoint;
  private Point2d lastPoint;
  private BoundingBox bounds;
  private boolean keepTrail;

  public TrackDrawer(int width, int height, boolean keepTrail) {
    bounds = new BoundingBox().includeRect(0, 0, width, height);
    this.keepTrail = keepTrail;
    reset();
  }

  private void startNewStroke() {
    TrackStroke newStroke = new TrackStroke(keepTrail);
    this.strokes.add(newStroke);
    if (startPoint != null) {
      newStroke.beginStroke((float)startPoint.x, (float)startPoint.y,false);
    }
    current = newStroke;
  }

  /**
   * Does nothing until the current stroke's painter has points. At 2000 or more points, the new
   * point closes the stroke, a new stroke is opened, and the previous point is added to it so the
   * pieces join. lineTo calls this before it moves lastPoint, so lastPoint still holds the
   * previous point here.
   */
  private void extendTrack(float x, float y) {
    if (!current.isFinished()) {
      return;
    }
    int pointCount = current.getPointCount();
    if (pointCount >= 2000) {
      current.appendPoint(x, y);
      startNewStroke();
      current.appendPoint((float)lastPoint.x, (float)lastPoint.y);
    }
  }

  /**
   * The constructor also runs this, so there is always a current stroke. Until setOrigin is
   * called, new strokes start without a begin point.
   */
  public void reset() {
    startPoint = null;
    strokes = new ObjectList<TrackStroke>();
    startNewStroke();
    lastPoint = new Point2d();
  }

  public void drawTrail(Graphics g) {
    float x = startPoint != null ?
        (float)startPoint.x : 0;
    float y = startPoint != null ?
        (float)startPoint.y : 0;
    drawAt(g, x, y);
  }

  public void drawAt(Graphics g, float x, float y) {
    for (TrackStroke stroke : strokes) {
      if (stroke.isHit(x, y, bounds, g.getScale())) {
        stroke.paint(g, x, y);
      }
    }
  }

  public Point2d getLastPoint() {
    return lastPoint.copy();
  }

  public boolean isAnyStrokeActive() {
    for (TrackStroke stroke : strokes) {
      if (stroke.isDrawing()) {
        return true;
      }
    }
    return false;
  }

  public void setOrigin(float x, float y) {
    startPoint = new Point2d(x,y);
    current.beginStroke(x, y, true);
    lastPoint.x = x;
    lastPoint.y = y;
  }

  public boolean hasOnePointOnly() {
    return strokes.size() == 1 && current.isReady();
  }

  public void lineTo(float x, float y) {
    extendTrack(x, y);
    current.extendStroke(x, y);
    lastPoint.x = x;
    lastPoint.y = y;
  }

  public void moveTo(float x, float y) {
    current.appendPoint(x, y);
    lastPoint.x = x;
    lastPoint.y = y;
  }

  public void setStrokeColor(int color, Graphics painter) {
    for (TrackStroke stroke : strokes) {
      stroke.setColor(color, painter);
    }
  }

  @Override
  public String toString() {
    return current.toString();
  }
}
