package fendelor.apps.common;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.geo2.Coordinate;
import app.poi.Poi;

/**
 * Map view from AppHost.getTrackView. It reports centre, location, size, scale and selection
 * state, and moveTo moves to a coordinate for a given Phase.
 */
public interface TrackView {
  void setCenter(Poi poi);

  int getIndex();

  void invalidate2();

  Coordinate getCenter();

  void setSelected(boolean selected);

  void setHighlighted(boolean highlighted);

  void repaint();

  MapDescriptor2 getMap();

  int getHeight();

  Coordinate getLocation();

  int getWidth();

  float getScale();

  boolean isSelected();

  MapDescriptor getLayer();

  void moveTo(Phase phase, Coordinate coordinate);
}
