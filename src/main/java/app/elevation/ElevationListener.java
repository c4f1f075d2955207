/*
 * Callback that a model's background loader invokes for each tile it finishes.
 */
package app.elevation;

public interface ElevationListener 
{
    public void onTileLoaded(ElevationTile tile);
}
