/*
 * Builds and draws an altitude-over-distance profile chart for a track. The constructor picks the
 * grid steps from the track's distance and altitude range. It then converts every sample into
 * pixel coordinates relative to the chart origin, using the packed history values when there are
 * any and the track points otherwise. draw paints the grid, curve, labels and an optional position
 * marker from that precomputed state, shifting the vertical grid, curve, distance labels and
 * marker left by axisShift while the horizontal lines and altitude labels stay fixed. toImage
 * renders the same chart into an offscreen image.
 */
package app.profile;

import app.ui3.AppController;
import app.core.ObjectList;
import app.geo2.Coordinate;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import render.CanvasOps;
import render.PathStroker;
import app.track3.Track;
import app.track3.TrackPoint;

public class ChartPanel
{
    /**
     * Number of vertical (distance) and horizontal (altitude) grid divisions; the constructor
     * starts them at 6 and 5 and then replaces them with the counts the step searches choose.
     */
    private int xDivisions, yDivisions;
    /**
     * Pixels per unit of distance along the x axis.
     */
    private float xScale;

    /**
     * yStep holds the distance covered by one grid column; yLabelStep holds the altitude covered
     * by one grid row.
     */
    private int yStep, yLabelStep;
    /**
     * Altitude of the bottom grid line, the minimum altitude truncated to a multiple of
     * yLabelStep, added to every altitude label.
     */
    private int labelBase;

    /**
     * Interleaved x,y pixel pairs relative to the chart origin, built once in the constructor and
     * replayed by draw.
     */
    private int[] points;
    private PathStroker curve;

    /**
     * width is the full chart width including the label column; originX and originY are where draw
     * places the chart's top-left corner.
     */
    public  int width, originX, originY, plotHeight;
    /**
     * Plot width passed by the caller; in wide mode it is the base size while width is two or
     * three times larger.
     */
    private int innerWidth;
    /**
     * yLabelWidth reserves the left column for altitude labels; titleHeight is one font height
     * when a title is given, else 0.
     */
    private int yLabelWidth, fontHeight, titleHeight;

    public  int gridColor, axisColor;
    /**
     * Horizontal scroll offset in pixels applied to the vertical grid, curve, distance labels and
     * marker in draw.
     */
    public  int axisShift;
    /**
     * Counts the ints written into points, two per sample.
     */
    private int pointOffset;

    private TrackPoint firstSample;
    private String title;

    /**
     * Position marker state: markerX is measured from the left edge of the plot area and the
     * marker is drawn only when it is positive; the other fields fill its text lines.
     */
    private int markerX, rightMargin, labelOffset;
    private int currentValue, altitudeValue;
    private String currentUnit, unitLabel, altitudeUnit;

    // ---------------------------------------------------------------

    public ChartPanel(Track track,
                      int originX, int originY,
                      int plotWidth, int plotHeight,
                      int plotHeightNb,
                      String title)
    {
        this.gridColor = 0x505050;
        this.axisColor = 0x0000FF;

        xDivisions = 6;
        yDivisions = 5;

        // The first track point is read unconditionally, so the track must have at least one
        // point.
        ObjectList<TrackPoint> dp = track.getPoints();
        firstSample = dp.elementAt(0);

        this.title = title;

        // Wide mode: with a positive plotHeightNb and plotWidth -1 the chart is three times
        // plotHeightNb wide for tracks over 50000 distance units and twice as wide otherwise, with
        // the division count scaled to match; plotHeightNb then also becomes the inner width.
        if(plotHeightNb > 0 && plotWidth == -1) {
            if(track.stats.cumulativeDistance > 50000) {
                this.width = plotHeightNb * 3;
                xDivisions *= 3;
            }
            else {
                this.width = plotHeightNb * 2;
                xDivisions *= 2;
            }
            plotWidth = plotHeightNb;
        }
        else {
            this.width = plotWidth;
        }

        this.innerWidth = plotWidth;

        this.originY = originY;
        this.originX = originX;

        // A height of -1 means half the plot width, e.g. 240 wide gives 120 high.
        this.plotHeight =
            plotHeight == -1
            ? plotWidth / 2
            : plotHeight;

        // ---------------

        Font fp = AppController.fontSmallFaceA;

        // The label column is wide enough for a four-character number plus 3 pixels.
        yLabelWidth = 3 + fp.stringWidth("0000");
        fontHeight = fp.getHeight();

        titleHeight = title==null ? 0 : fontHeight + 0;

        /************************************************************
         ** Determine stepping (auto-scaling)
         ***********************************************************/

        float yMin = track.getMinAltitude();
        float yMax = track.getMaxAltitude();

        float yDiff = yMax - yMin;
        // A minimum range of 50 keeps a flat track from producing a zero range and guarantees the
        // row step search below finds a step.
        if(yDiff < 50) {
            yDiff = 50;
        }

        // ------------------------------------- find X divisions

        this.yStep = 0;

        // Steps tried, largest first: 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200,
        // 100, 50, 25, with 1250 and 125 replaced by 2000 and 200. The first step giving at least
        // xDivisions columns wins, e.g. distance 12000 with 6 divisions: 2500 gives 5 columns and
        // 2000 gives 7, so yStep is 2000 and xDivisions 7.
        for(int step=40000; step>=25; step/=2) {
            if(step == 1250) step = 2000;

            if(step == 125) step = 200;

            // X divisions
            int xd = (int) (track.stats.cumulativeDistance / step) + 1;

            if(xd >= this.xDivisions) {
                this.yStep = step;
                this.xDivisions = xd;
                break;
            }
        }

        // If no step is found, the smallest step of 25 is used so that xScale stays finite.
        if(this.yStep == 0) {
            this.yStep = 25;
        }
        // Spreads the chosen columns over the area right of the label column, e.g. width 240,
        // label column 27 and 7 columns of 2000 give 213/14000 pixels per unit.
        this.xScale = (float)(this.width-this.yLabelWidth)
            / (float) (this.xDivisions * this.yStep);

        // ------------------------------------- find Y divisions

        this.yLabelStep = 0;

        // Steps 400, 200, 100, 50, 25, 20, 10, 5, 2, 1 (12 becomes 20); the first giving at least
        // 5 rows wins and two spare rows are added, e.g. range 300: 100 gives 3 rows and 50 gives
        // 6, so yLabelStep is 50 with 8 rows. Because the range is at least 50, step 10 always
        // qualifies.
        for(int step=400; step>=1; step/=2)
        {
            if(step == 12) step = 20;
        
            // Y divisions
            int yd = (int) yDiff / step;

            if(yd >= this.yDivisions)
            {
                this.yLabelStep = step;
                this.yDivisions = yd + 2;
                break;
            }
        }

        // ----------------

        float yPixelStep = (float)(this.plotHeight-this.titleHeight)
            / (float) (this.yDivisions * this.yLabelStep);

        // Bottom label value, e.g. yMin 437 with step 50 gives 400.
        this.labelBase = (int) (yMin / this.yLabelStep) * this.yLabelStep;

        /************************************************************
         * Offset of the Y axis, aligned to the label step
         ***********************************************************/

        float yTotalDiff = yMin%this.yLabelStep;

        // yTotalDiff becomes the same aligned base as a float; altitudes are measured from it so
        // the bottom grid line matches labelBase, while yPixelStep maps the yDivisions rows onto
        // the plot height below the title.
        yTotalDiff = yMin - yTotalDiff;

        /************************************************************
         * Build 2D point array
         ***********************************************************/

        int rs = track.history.size();
        // Pixel rows grow downward, so scaled altitudes are subtracted from the plot height: the
        // aligned base lands on the bottom edge and base plus yDivisions*yLabelStep lands on
        // titleHeight.
        final int ch = this.plotHeight;

        // Packed history values take precedence; the point list is used only when history is
        // empty.
        if(rs > 0)
        {
            this.points = new int[rs*2];

            for(int i=0, j=0; i<rs; i++, j+=2)
            {
                // lower 18 bits: distance, upper bits: altitude
                final int reading = (Integer) track.history.elementAt(i);

                // The packed distance is multiplied by 4 before scaling, so the 18-bit field holds
                // a quarter of the distance, up to 262143 such units.
                this.points[j] =
                    + yLabelWidth

                    + (int) ((reading & 0x3FFFF) * 4 * this.xScale);

                this.points[j+1] =
                    ch

                    - (int) (((reading>>18) - yTotalDiff) * yPixelStep)
                    ;

                this.pointOffset += 2;
            }
        }
        else
        {
            // Distance accumulates along the track; last starts at the first point, so the first
            // sample is measured against itself.
            Coordinate last = this.firstSample;
            float distance = 0;

            rs = dp.size();
            this.points = new int[rs*2];

            for(int i=0, j=0; i<rs; i++, j+=2)
            {
                TrackPoint n = (TrackPoint) dp.elementAt(i);
                distance += (float) n.distanceTo(last);

                this.points[j] =
                    yLabelWidth + (int) (distance * this.xScale);

                this.points[j+1] =
                    ch-
                    (int) ((n.getAltitude() - yTotalDiff) * yPixelStep);

                this.pointOffset += 2;

                last = n;
            }
        }
    }

    // ---------------------------------------------------------------

    private String formatTime(int ss, boolean qualify)
    {
        // Formats seconds as hours and minutes, dropping leftover seconds: 3725 gives 01h02, and
        // 125 gives 02, or 02min when qualify is set.
        int mh = ss / 3600;
        int mm = (ss - (mh*3600)) / 60;

        StringBuffer l = new StringBuffer();

        if(mh > 0) {
            if (mh < 10) l.append('0');
            l.append(String.valueOf(mh));
            l.append("h");

            if (mm < 10) l.append('0');
            l.append(String.valueOf(mm));
        }
        else {
            if (mm < 10) l.append('0');
            l.append(String.valueOf(mm));

            if(qualify) {
                l.append("min");
            }
        }

        return l.toString();
    }

    private String formatKm(int mm)
    {
        // Integer division drops the last digit before scaling, so 12345 becomes 1234 and then
        // 12.34.
        double km = mm / 10;
        km /= 100.0;

        return String.valueOf(km);
    }

    public void draw(Graphics g)
    {
        int cwidth = this.width;

        int cheight = plotHeight;

        // Pixel height of each altitude row; a zero height returns early because the label count
        // below divides by it and the row loops would not advance.
        int yGridStep = (cheight - this.titleHeight) / yDivisions;

        if(yGridStep == 0) return;

        // Chart coordinate system
        int rMost = originY + cheight;
        // rMost is the bottom edge and x2 the right edge; x1 and y1 are the plot's top-left corner
        // after the label column and title row.
        int x2 = originX + cwidth;

        int x1 = originX + yLabelWidth;
        int y1 = originY + titleHeight;

        // right end of the horizontal lines
        int xEnd = x2;

        // -----------------------------------------------------------

        g.setFont(AppController.fontSmallFaceA);

        g.setColor(this.axisColor);

        // The title row holds the m unit at the left, km at the right end and the title centred
        // between; when innerWidth is less than x2, the right end and the horizontal grid lines
        // stop at originX+innerWidth.
        if(this.titleHeight > 0)
        {
            g.drawString(" m", originX+1, originY, 20);

            if(innerWidth < x2) {
                xEnd = originX+innerWidth;
                g.drawString("km", xEnd, originY, 24);

                if(title != null) {
                    g.drawString(title, (originX+xEnd)/2, originY, 17);
                }
            }
            else {
                g.drawString("km", x2, originY, 24);
                if(title != null) {
                    g.drawString(title, (originX+x2)/2, originY, 17);
                }
            }
        }

        g.setColor(0xD0D0D0);

        // ---------------------------- Horizontal grid lines

        for(int y=y1, i=0; i<yDivisions; i++) {
            g.drawLine(x1, y, xEnd, y);
            y += yGridStep;
        }

        // The current clip is saved here and put back with setClipRect once the shifted section
        // ends.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.flush();
        // Everything up to the matching translate back is drawn shifted left by axisShift:
        // vertical grid lines, curve, distance labels and marker.
        g.translate(-this.axisShift, 0);

        /************************************************************
         * Vertical grid lines
         ***********************************************************/

        int xGridStep = (cwidth - yLabelWidth) / xDivisions;

        g.setColor(0xD0D0D0);

        for(int nx=x1; nx<x2; nx += xGridStep) {
            g.drawLine(nx, y1, nx, rMost);
        }

        g.setColor(axisColor);

        // ------------------------------------- actual curve

        if(this.curve == null) {
            this.curve = new PathStroker();
        }
        else {
            this.curve.clear();
        }

        this.curve.begin(points[0] + this.originX,
                         points[1] + this.originY);

        // The first point is both the begin position and the first lineTo target; the origin is
        // added here because points were stored relative to it.
        for(int i=0; i<points.length-1; i+=2) {
            this.curve.lineTo(points[i] + this.originX,
                              points[i+1] + this.originY);
        }

        // Width 5 and mode 1 bracket only the curve stroke and are set back to 1 and 0 so later
        // lines are drawn normally.
        CanvasOps.measureWidth(g, 5);

        this.curve.setMode(1, g);
        this.curve.stroke(g);
        this.curve.setMode(0, g);

        CanvasOps.measureWidth(g, 1);

        // The shift is removed around reset and flush and then applied again for the distance
        // labels and marker.
        g.translate(this.axisShift, 0);
        g.reset();
        g.flush();
        g.translate(-this.axisShift, 0);

        // ------------------------------------- X axis labels

        int yLabelSteps = (4+yLabelWidth) / xGridStep;

        // yLabelSteps counts how many grid columns one label width plus 4 pixels spans: 0 labels
        // every column, 1 every second column, more only the two ends. E.g. label width 27 and
        // columns of 20 give 1, so with a 2000 step the labels read 0.0, 4.0, 8.0.
        g.setColor(gridColor);

        if(yLabelSteps == 0)
        {
            int v = 0;

            for(int nx = x1; nx < x2; nx += xGridStep*1) {
                g.drawString(""+(v/1000f), nx, rMost+3, 20);
                v += this.yStep*1;
            }
        }
        else if(yLabelSteps == 1)
        {
            int v = 0;

            for(int nx = x1; nx < x2; nx += xGridStep*2) {
                g.drawString(""+(v/1000f), nx, rMost+3, 20);
                v += this.yStep*2;
            }
        }
        else
        {
            g.drawString("0", x1, rMost+3, 20);
            g.drawString(""+(xDivisions*this.yStep/1000f),
                             originX-yLabelWidth + xGridStep*xDivisions,
                             rMost+3, 20);
        }

        // ------------------------------------- position marker

        if(this.markerX > 0)
        {
            int nx = this.markerX + x1;

            g.setColor(0xFF0000);

            CanvasOps.setClip(g, nx, y1, this.markerX+x1, rMost,
                         2);

            if(this.currentUnit != null)
            {
                int fm, left;

                // Marker text is stacked upward from the bottom edge, one font height apart. Near
                // the right edge it moves 2 pixels left with anchor 64+8, baseline and right, so
                // it stays inside the chart; otherwise it moves 2 pixels right with baseline and
                // left.
                if(cwidth - nx - this.rightMargin < 0)
                {
                    fm = AppController.fontSmallFaceA.getHeight();
                    nx -= 2;
                    left = 8;
                }
                else
                {
                    fm = AppController.fontSmallFaceA.getHeight();
                    nx += 2;
                    left = 4;
                }

                g.drawString("Position",
                                 nx, rMost - 4*fm, 64 + left);
                g.drawString(formatKm(this.currentValue)+this.currentUnit,
                                 nx, rMost - 3*fm, 64 + left);

                if(this.unitLabel != null) {
                    g.drawString(""+this.labelOffset +this.unitLabel,
                                     nx, rMost - 2*fm, 64 + left);
                }

                if(this.altitudeUnit != null) {
                    g.drawString(""+formatTime(this.altitudeValue, false)
                                     + this.altitudeUnit,
                                     nx, rMost - fm, 64 + left);
                }
            }
            else
            {
                // Without a unit only a short tag is drawn beside the marker.
                g.drawString("POS.", nx+1, rMost-2, 64 + 4);
            }
        }

        // Ends the shifted section and restores the saved clip; the altitude labels below stay
        // fixed when axisShift changes.
        g.translate(this.axisShift, 0);
        g.setClipRect(clipX, clipY, clipWidth, clipHeight);
        g.reset();

        // ------------------------------------- Y axis labels

        int yLabelsNb = (4+fontHeight) / yGridStep;

        // yLabelsNb counts how many rows one label height plus 4 pixels spans: 0 labels every row,
        // 1 every second row, 2 top, middle and bottom, more only top and bottom. Labels count
        // down from yLabelStep*yDivisions plus labelBase, e.g. step 50, 8 rows and base 400 give
        // 800, 750 and so on.
        g.setColor(gridColor);

        int z = yLabelStep * yDivisions;

        if(yLabelsNb == 0)
        {
            for(int ny = y1; ny < rMost; ny += yGridStep*1)
            {
                g.drawString(""+(z+this.labelBase),
                                 originX+1, ny, 20);
                z -= yLabelStep*1;
            }
        }
        else if(yLabelsNb == 1)
        {
            for(int ny = y1; ny < rMost; ny += yGridStep*2)
            {
                g.drawString(""+(z+this.labelBase),
                                 originX+1, ny, 20);
                z -= yLabelStep*2;
            }
        }
        else if(yLabelsNb == 2)
        {
            g.drawString(""+(z/2 + this.labelBase),
                             originX+1, ((this.plotHeight-this.titleHeight)/2) + y1,
                             20);
            g.drawString(""+(z + this.labelBase),
                             originX+1, y1, 20);
            g.drawString(""+this.labelBase, originX+1, rMost, 20);
        }
        else
        {
            g.drawString(""+(z + this.labelBase),
                             originX+1, y1, 20);
            g.drawString(""+this.labelBase, originX+1, rMost, 20);
        }

        // The mode 3 CanvasOps.setClip calls below run along the bottom edge and the left edge of
        // the plot.
        g.setColor(0xD0D0D0);

        // axes
        CanvasOps.setClip(g,
                        x1, rMost, xEnd, rMost,
                        3);
        CanvasOps.setClip(g,
                        x1, y1,
                            x1, rMost,
                        3);
    }

    // ---------------------------------------------------------------

    public Image toImage()
    {
        // The image is as wide as the chart and taller than the plot by twice titleHeight, room
        // below the bottom edge for the distance labels; translating by the negative origin puts
        // the chart's corner at the image's 0,0.
        Image img =
            Image.createImage(this.width,
                   this.plotHeight
                 + this.titleHeight*2);
        Graphics g = img.getGraphics();
        g.translate(-this.originX, -this.originY);
        draw(g);
        return img;
    }

}
