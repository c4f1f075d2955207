/*
 * Layer contract for a map overlay surface: painting and zoom, point and rectangle hit tests,
 * state calls around a pending track such as commit and cancel, and size and level queries.
 * Implementers decide what each test means.
 */
package app.overlay2;

import app.ui.Layer2;

import javax.microedition.lcdui.Graphics;

public interface MapSurface extends Layer2 {

  void reset();

  void paintOverlay(Graphics g);

  void setZoomLevel(int level);

  // + coordinates

  boolean isPointInside(int x, int y);

  boolean isPointOver(int x, int y);

  boolean isPointOnTrack(int x, int y);

  boolean isAreaOverlapping(int x, int y, int w, int h);

  boolean isPointNear(int x, int y);

  boolean isAreaVisible(int x, int y, int w, int h);

  boolean isAreaClear(int x, int y, int w, int h);

  // + states

  boolean hasPendingTrack();

  void refresh();

  void invalidate();

  void commit();

  void cancel();

  void release();

  void finish();

  // + dimension queries

  boolean canZoom(int level);

  int getHeight();

  int getOffset();

  int getWidth();

  boolean isLevelSupported(int level);

  Object getUserData();

}
