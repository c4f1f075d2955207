/*
 * Map overlay that draws a rectangle centred on a line feature's first point, converted to pixels
 * once in the constructor. paint uses minSize as the width and maxSize as the height, fills the
 * rectangle when a fill style is set and outlines it when a line style is set.
 */
package overlay;

import overlay2.LineFeature;
import app.geo2.MapMarker;
import gfx.Canvas2;
import javax.microedition.lcdui.Graphics;
import app.geo3.MapSource;
import render.CanvasOps;
import app.style2.FillStyle;
import app.style2.LineStyle;

public class RectOverlay extends OverlayBase
{
    private LineFeature style;

    private int pcLatitude, pcLongitude;

    public RectOverlay(LineFeature style,
                       MapSource canvas)
    {
        super(canvas);

        this.style = style;

        int[] rp = new int[2];

        MapMarker[] p = style.getPoints();
        if(p.length == 0) return;

        int[] rr = canvas.toPixels(p[0].feature, rp);
        pcLatitude = rr[0];
        pcLongitude = rr[1];
    }

    // Painting --------------------------------------------------------

    @Override
    public void paint(Canvas2 c2,
                      int x, int y)
    {
        Graphics c = (Graphics) c2;

        int sbx = this.style.minSize;
        int sby = this.style.maxSize;

        // The corner sits half the size left of and above the centre, e.g. centre 50,40 with sizes
        // 10 and 6 gives 45,37.
        int ox = x + (pcLatitude - sbx/2);
        int oy = y + (pcLongitude - sby/2);

        FillStyle fs = style.paint;
        if(fs != null)
        {
            c.setColor(fs.color);
            c.fillRect(ox, oy, sbx, sby);
        }

        LineStyle ls = this.style.style;
        if(ls != null)
        {
            CanvasOps.measureWidth(c, ls.width*3);
            c.setColor(this.style.style.color);
            c.drawRect(ox, oy, sbx, sby);
        }
    }

}
