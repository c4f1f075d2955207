/*
 * Map overlay that draws a feature's label text centred on its first point over a filled rectangle
 * the size of the text. The font is chosen once from the feature radius and the text is measured
 * with it; paint offsets the stored centre by x and y.
 */
package overlay;

import overlay2.PointFeature;
import app.geo2.MapMarker;
import gfx.Canvas2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import app.geo3.MapSource;

public class LabelOverlay extends OverlayBase
{
    private PointFeature style;

    private static Font lowFill = Font.getFont(0, 0, Font.smallSize);
    private static Font midFill = Font.getFont(0, 0, Font.mediumSize);
    private static Font highFill = Font.getFont(0, 0, Font.largeSize);

    private final Font fill;

    private final int outline;
    private final int lwidth, lheight;

    private int pcLatitude, pcLongitude;

    public LabelOverlay(PointFeature style,
                        MapSource canvas)
    {
        super(canvas);

        this.style = style;

        // These final fields are assigned before the early return below, because Java requires
        // every final field to be set on each constructor path.
        fill = pickFill(this.style);
        outline = 0xA0FFFFFF;

        lwidth = fill.stringWidth(this.style.label);
        lheight = fill.getHeight();

        int[] rp = new int[2];

        MapMarker[] p = style.getPoints();
        if(p.length == 0) return;

        int[] rr = canvas.toPixels(p[0].feature, rp);
        pcLatitude = rr[0];
        pcLongitude = rr[1];
    }

    /**
     * A radius of 45 or less gives the small font, up to 55 the medium one and above that the
     * large one; e.g. 50 picks medium.
     */
    private static Font pickFill(PointFeature st)
    {
        Font p = lowFill;
        if(st.radius > 45) p = midFill;
        if(st.radius > 55) p = highFill;

        return p;
    }

    // Painting --------------------------------------------------------

    @Override
    public void paint(Canvas2 c2, int x, int y)
    {
        Graphics c = (Graphics) c2;

        int cx = pcLatitude + x;
        int cy = pcLongitude + y;

        // frame
        c.setColor(this.outline);
        c.fillRect((float) (cx-lwidth/2),
                  cy-lheight/2,
                  lwidth,
                  lheight);

        // label
        c.setColor(this.style.level);
        c.setFont(this.fill);
        c.drawString(this.style.label, cx, cy, 3);
    }

}
