/*
 * Abstract chart series that reads one float per active track point through readValues, uses the
 * track's cumulative distance as its scale and 0 up to the largest value as its range, then turns
 * each point into pixel coordinates in layout and strokes them as a polyline in paint. The points
 * array holds interleaved x,y pairs, so layout must run after the owner renderer has chosen its
 * steps and before paint draws anything meaningful.
 */
package app.profile;

import app.core.ObjectList;
import app.track3.Track;
import app.track3.TrackPoint;
import javax.microedition.lcdui.Graphics;
import render.CanvasOps;
import render.PathStroker;

/**
 * Series drawn as a path over the track's points.
 */
public abstract class AreaSeries extends ChartSeries {
    protected float[] values;
    protected Track map;
    private PathStroker stroker;
    protected int[] points;

    public AreaSeries(Track route, String label) {
        setScale(route.stats.cumulativeDistance);
        map = route;
        values = readValues(route.getActivePoints());
        // Starting at 0 keeps the range floor at zero; with no values, or only negative ones, the
        // range is 0 to 0, and with the no-arg base constructor minSpan stays 0.
        float max = 0;
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            if (max < value) max = value;
        }
        setRange(0, max);
        // Two ints per value: x at the even index, y at the odd one.
        points = new int[values.length * 2];
        this.label = label;
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(color);
        if (stroker == null) {
            stroker = new PathStroker();
        } else {
            stroker.clear();
        }
        // The stroker is cleared before this check, so a series with no x,y pair draws nothing
        // rather than its previous path.
        if (points.length < 2) return;
        stroker.moveTo(points[0], points[1]);
        // The bound of length minus 1 keeps the i + 1 read inside the array; the first pair is
        // repeated as a lineTo after the moveTo.
        for (int i = 0; i < points.length - 1; i += 2) {
            stroker.lineTo(points[i], points[i + 1]);
        }
        // The width and stroker mode are raised only for this stroke and reset afterwards, so
        // later painting on the same Graphics is unaffected.
        CanvasOps.measureWidth(g, 2);
        stroker.setMode(1, g);
        stroker.stroke(g);
        stroker.setMode(0, g);
        CanvasOps.measureWidth(g, 1);
    }

    @Override
    public void layout(int width, int height, int startY) {
        double divisor = getStep();
        // Pixels per value unit: the y axis covers columns steps of getStep each, e.g. height 200,
        // step 50 and 4 columns give 1 pixel per unit.
        float yFactor = (float) height / (float) (divisor * (double) owner.columns);
        // Pixels per distance unit over the x axis extent, e.g. width 300 with 6 steps of 500
        // gives 0.1 pixel per unit.
        float xFactor = (float) width / (float) (owner.stepCount * owner.stepValue);
        
        ObjectList<TrackPoint> data = map.getActivePoints();
        // When the active point count has changed, values and the coordinate buffer are rebuilt so
        // indexes stay aligned with the data.
        if (data.size() != values.length) {
            values = readValues(data);
            points = new int[values.length * 2];
        }
        for (int i = 0, p = 0; i < values.length; i++, p += 2) {
            float value = values[i];
            TrackPoint curr = data.elementAt(i);
            // A null point leaves its slot with whatever coordinates it held before, or 0 after
            // reallocation.
            if (curr != null) {
                points[p] = (int) (curr.distance * xFactor);
                // Screen y grows downwards, so the scaled value is subtracted from height and then
                // shifted by the top margin, e.g. value 100 at 1 pixel per unit, height 200 and
                // startY 12 gives y 112.
                points[p + 1] = height - (int) (value * yFactor) + startY;
            }
        }
    }
    
    public abstract float[] readValues(ObjectList<TrackPoint> data);
}
