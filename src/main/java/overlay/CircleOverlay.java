/*
 * Map overlay that draws an ellipse of the feature's width and height centred on the feature's
 * first point. The constructor converts that point to pixels once and records the enclosing box in
 * paintArea. paint offsets the stored centre by the caller's x and y and draws the fill and then
 * the outline, each only when its style is present.
 */
package overlay;

import overlay2.SizedFeature;
import app.geo2.BoundingBox;
import app.geo2.MapMarker;
import gfx.Canvas2;
import javax.microedition.lcdui.Graphics;
import app.geo3.MapSource;
import render.CanvasOps;
import app.style2.FillStyle;
import app.style2.LineStyle;

public class CircleOverlay extends OverlayBase
{
    private SizedFeature style;

    private int pcLatitude, pcLongitude;

    public CircleOverlay(SizedFeature style,
                         MapSource canvas)
    {
        super(canvas);

        this.style = style;

        int[] rp = new int[2];

        MapMarker[] p = style.getPoints();
        // Without points the constructor stops here, leaving the centre at 0,0 and paintArea
        // unset.
        if(p.length == 0) return;

        int[] rr = canvas.toPixels(p[0].feature, rp);
        pcLatitude = rr[0];
        pcLongitude = rr[1];

        int sbx = this.style.width;
        int sby = this.style.height;

        this.paintArea = BoundingBox.createInverted();
        this.paintArea.expandToInclude(pcLatitude - sbx/2,
                                       pcLongitude - sby/2);
        this.paintArea.expandToInclude(pcLatitude + sbx/2,
                                       pcLongitude + sby/2);
    }

    // Painting --------------------------------------------------------

    @Override
    public void paint(Canvas2 c2,
                      int x, int y)
    {
        Graphics c = (Graphics) c2;

        int sbx = this.style.width;
        int sby = this.style.height;

        // The arc box starts half the size up and left of the centre, e.g. centre 100,80 with size
        // 20 by 10 gives 90,75.
        int ox = x + (pcLatitude - sbx/2);
        int oy = y + (pcLongitude - sby/2);

        FillStyle fs = style.paint;
        if(fs != null)
        {
            c.setColor(fs.color);
            c.fillArc(ox, oy,
                sbx, sby,
                0, 360);
        }

        LineStyle ls = this.style.style;

        if(ls != null)
        {
            CanvasOps.measureWidth(c, ls.width);
            c.setColor(this.style.style.color);
            c.drawArc(ox, oy,
                sbx, sby,
                0, 360);
        }
    }

}
