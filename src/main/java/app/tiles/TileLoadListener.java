/*
 * Callbacks a tile source reports to: an overall load outcome and each loaded map element.
 */
package app.tiles;

import org.oscim.core.MapElement;

public interface TileLoadListener {

    public void onLoadResult(LoadResult result);
    public void onTileLoaded(MapElement tile);

    public enum LoadResult{
        SUCCESS,
        FAILED,
        TILE_NOT_FOUND,
        DELAYED
    }
}
