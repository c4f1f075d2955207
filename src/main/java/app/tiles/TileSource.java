/*
 * Loads the given map tile and reports to the listener; it can also be destroyed.
 */
package app.tiles;

import org.oscim.layers.tile.MapTile;

public interface TileSource{

    public void load(MapTile id, TileLoadListener listener);
    public void destroy();
}
