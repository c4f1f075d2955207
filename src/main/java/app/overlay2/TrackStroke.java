/*
 * Wraps one PathStroker path, counting every begin, line and move point and growing a bounding box
 * over the points it includes. The origin from beginStroke is the reference for painting and hit
 * tests, which both shift by the caller's position minus that origin.
 */
package app.overlay2;

import app.geom.BoundingBox;
import render.PathStroker;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a single stroke and keeps track of the stroke's drawn area.
 */
public class TrackStroke {

  private static int[] COLORS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff};

  private int pointCount;
  private BoundingBox bounds = new BoundingBox();
  private PathStroker painter;
  private float originX;
  private float originY;
  private boolean visible;
  private int colorIndex;

  public TrackStroke(boolean highlight) {
    this.painter = new PathStroker(highlight);
  }

  private void drawHighlight(Graphics g, float x, float y) {
    if (visible) {
      g.setColor(colorIndex);
      g.drawCircle((int) bounds.getCenter().x + (int) (x - originX), (int) bounds.getCenter().y + (int) (y - originY), (int) bounds.getRadius());
    }
  }

  public boolean isFinished() {
    return this.painter.hasPoints();
  }

  public void paint(Graphics g, float x, float y) {
    drawHighlight(g, x, y);
    this.painter.paint(g, x, y);
  }

  public int getPointCount() {
    return pointCount;
  }

  public boolean isDrawing() {
    return painter.hasSegments();
  }

  /**
   * With withArea false, the origin still starts the path and is counted, but it stays out of the
   * bounds. This is the case for strokes that TrackDrawer opens after the first one.
   */
  public void beginStroke(float x, float y, boolean withArea) {
    originX = x;
    originY = y;
    painter.begin(x,y);
    if (withArea) {
      bounds.include(x,y);
    }
    pointCount++;
  }

  public boolean isReady() {
    return painter.hasOnlyStart();
  }

  /**
   * Example: origin (10,10) and position (15,12) shift the stroke bounds by (5,2) before they are
   * expanded by scale and tested against the given box.
   */
  public boolean isHit(float x, float y, BoundingBox bounds, float scale) {
    float transformedX = x - originX;
    float transformedY = y - originY;
    BoundingBox dragBounds = this.bounds.expand(scale, transformedX, transformedY);
    return dragBounds.intersects(bounds);
  }

  public void extendStroke(float x, float y) {
    painter.lineTo(x, y);
    bounds.include(x, y);
    pointCount++;
  }

  public void appendPoint(float x, float y) {
    painter.moveTo(x, y);
    bounds.include(x, y);
    pointCount++;
  }

  public void setColor(int color, Graphics painter) {
    this.painter.setMode(color, painter);
  }

  @Override
  public String toString() {
    return painter.toString();
  }

}
