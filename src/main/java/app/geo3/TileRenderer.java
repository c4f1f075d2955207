package app.geo3;

import javax.microedition.lcdui.g0_2;

/**
 * Implementations are started and reset through RendererRegistry.
 */
public interface TileRenderer {
  void start();

  g0_2 render(TileSource source, int zoom, int x, int y);

  void reset();

}
