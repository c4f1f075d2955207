/*
 * Contract for a renderer that is started, reset, and asked for one tile image by source, zoom and
 * tile position.
 */
package app.geo3;

import javax.microedition.lcdui.Image;

public interface TileRenderer {
  void start();

  Image render(TileSource source, int zoom, int x, int y);

  void reset();

}
