/*
 * Base for map overlays: keeps the map source it was built for, which getCanvas returns, and the
 * painted area bounds.
 */
package overlay;

import overlay2.Painter;
import app.geo2.BoundingBox;
import app.geo3.MapSource;

public abstract class OverlayBase implements Painter
{
    private MapSource canvas;

    protected BoundingBox paintArea;

    public OverlayBase(MapSource canvas)
    {
        this.canvas = canvas;
    }

    @Override
    public MapSource getCanvas()
    {
        return canvas;
    }
}
