package app.tiles;

import app.tiling.TileKey;

public interface TileSource{

    /**
     * Results arrive through the listener, not a return value.
     */
    public void load(TileKey id, TileLoadListener listener);
    public void destroy();
}
