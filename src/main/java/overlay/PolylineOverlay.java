/*
 * Map overlay for a text feature that strokes an open pixel path through its points using the
 * feature's line style. The constructor converts the points once and records their bounds in
 * paintArea; paint only offsets the stored path by x and y.
 */
package overlay;

import overlay2.TextFeature;
import app.geo2.BoundingBox;
import app.geo2.MapMarker;
import gfx.Canvas2;
import javax.microedition.lcdui.Graphics;
import app.geo3.MapSource;
import render.CanvasOps;
import render.PathStroker;
import app.style2.LineStyle;

public class PolylineOverlay extends OverlayBase
{
    private LineStyle style;

    private PathStroker line;

    public PolylineOverlay(TextFeature track,
                           MapSource canvas)
    {
        super(canvas);

        this.style = track.style;

        this.line = new PathStroker();
        this.line.maxLength = 1000000000;

        int[] rp = new int[2];

        MapMarker[] p = track.getPoints();
        if(p.length == 0) return;

        int[] rr = canvas.toPixels(p[0].feature, rp);
        this.line.moveTo(rr[0],
                         rr[1]);

        this.paintArea = BoundingBox.createInverted();

        // paintArea takes each point after the first; with no points the path stays empty and
        // paintArea unset.
        for(int i=1; i<p.length; i++)
        {
            rr = canvas.toPixels(p[i].feature, rp);

            this.paintArea.expandToInclude(rr[0], rr[1]);

            this.line.lineTo(rr[0],
                             rr[1]);
        }
    }

    // Painting --------------------------------------------------------

    @Override
    public void paint(Canvas2 c2,
                      int x, int y)
    {
        Graphics c = (Graphics) c2;
        CanvasOps.measureWidth(c, this.style.width);
        c.setColor(this.style.color);
        line.stroke(c, x, y);
    }

}
