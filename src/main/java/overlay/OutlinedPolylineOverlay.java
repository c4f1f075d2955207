/*
 * Map overlay for an area feature. The constructor turns the feature's points into a closed pixel
 * path once. paint fills that path and then strokes its outline, each only when the matching style
 * is set, offset by the caller's x and y.
 */
package overlay;

import overlay2.AreaFeature;
import app.geo2.BoundingBox;
import app.geo2.MapMarker;
import gfx.Canvas2;
import javax.microedition.lcdui.Graphics;
import app.geo3.MapSource;
import render.CanvasOps;
import render.PathStroker;
import app.style2.FillStyle;
import app.style2.LineStyle;

public class OutlinedPolylineOverlay extends OverlayBase
{
    private AreaFeature style;

    private PathStroker line;

    public OutlinedPolylineOverlay(AreaFeature track,
                                   MapSource canvas)
    {
        super(canvas);

        this.style = track;

        this.line = new PathStroker();
        this.line.maxLength = 1000000000;

        int[] rp = new int[2];

        MapMarker[] p = track.getPoints();
        // With no points the path stays empty and paintArea unset.
        if(p.length == 0) return;

        int[] rr = canvas.toPixels(p[0].feature, rp);
        this.line.moveTo(rr[0],
                         rr[1]);

        // paintArea grows with each point after the first, and the path is closed back to its
        // start after the last point.
        this.paintArea = BoundingBox.createInverted();

        for(int i=1; i<p.length; i++)
        {
            rr = canvas.toPixels(p[i].feature, rp);
            this.line.lineTo(rr[0],
                             rr[1]);

            this.paintArea.expandToInclude(rr[0], rr[1]);
        }

        this.line.close();
    }

    // Painting --------------------------------------------------------

    @Override
    public void paint(Canvas2 c2,
                      int x, int y)
    {
        Graphics c = (Graphics) c2;

        FillStyle fs = this.style.paint;
        if(fs != null)
        {
            // half transparent fill
            int b0Color = 0x80000000 + (fs.color & 0x00FFFFFF);
            c.setColor(b0Color);
            // The fill comes before the stroke so the outline stays on top.
            line.fill(c, x, y);
        }

        LineStyle ls = this.style.style;
        if(ls != null)
        {
            CanvasOps.measureWidth(c, ls.width);
            c.setColor(this.style.style.color);
            line.stroke(c, x, y);
        }
    }

}
