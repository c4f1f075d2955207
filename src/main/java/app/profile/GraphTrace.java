/*
 * Altitude series for a chart, decoding a track's packed history values into pixel points. The
 * constructor passes the altitude range and track distance to ChartSeries and sizes the point
 * array. layout fills the array from the owner's grid counts and the given size, and paint strokes
 * it, so layout must run first or every point sits at 0,0.
 */
package app.profile;

import javax.microedition.lcdui.Graphics;
import render.CanvasOps;
import render.PathStroker;
import shared.onyx.lang.StringTable;
import app.track3.Track;

public class GraphTrace extends ChartSeries
{
    private Track graph;

    private int[] points;
    private PathStroker path;

    public GraphTrace(Track data)
    {
        super(data.getMinAltitude(), data.getMaxAltitude(),
              data.stats.cumulativeDistance,
              80.0);
        this.graph = data;
        this.points = new int[data.history.size() * 2];

        this.label = StringTable.altitudeM;
        this.color = 0x00FF;
    }

    @Override
    public void paint(Graphics g)
    {
        g.setColor(this.color);

        if(this.path == null) {
            this.path = new PathStroker();
        }
        else {
            this.path.clear();
        }

        int[] rr = points;
        if(rr == null || rr.length <= 0) return;

        this.path.begin(rr[0], rr[1]);

        for(int i=0; i<points.length-1; i+=2) {
            this.path.lineTo(points[i], points[i+1]);
        }

        CanvasOps.measureWidth(g, 2);

        this.path.setMode(1, g);
        this.path.stroke(g);
        this.path.setMode(0, g);

        CanvasOps.measureWidth(g, 1);
    }

    @Override
    public int getDivisor()
    {
        if(this.divisor == 0) {
            // Lazily computes the same aligned base that layout sets: the minimum altitude
            // truncated to a multiple of the step.
            this.divisor = (int) ((int) (graph.getMinAltitude() / getStep()) * getStep());
        }

        return this.divisor;
    }

    @Override
    public void layout(int width, int height, int originY)
    {
        int s = graph.history.size();

        final float offset = graph.getMinAltitude();
        float yFactor, xFactor, bias;

        yFactor = (float) height / (float) (getStep() * owner.columns);
        xFactor = (float) width / (owner.stepCount * owner.stepValue);
        // bias lifts the curve by the part of the minimum above the grid base, e.g. minimum 437
        // with step 50 plots it 37 units up, matching a bottom label of 400.
        bias = (((int) (offset)) % (int) getStep()) * yFactor;

        this.divisor = (int) ((int) (offset / getStep()) * getStep());

        for(int i=0, j=0; i<s; i++, j+=2) {
            // lower 18 bits: distance, upper bits: altitude
            final int rd = (Integer) graph.history.elementAt(i);

            // The lower 18 bits hold a quarter of the distance, hence the factor 4; the upper
            // bits, shifted down, are the altitude.
            points[j] = (int) ((rd & 0x3FFFF) * 4 * xFactor);

            points[j+1] =
                          height - (int) (((rd>>18) - offset) * yFactor) -
                              (int) (bias) + originY;
        }
    }

}
