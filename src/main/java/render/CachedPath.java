/*
 * Wraps an Android Path and caches a flattened array of line-segment endpoints for
 * Canvas.drawLines. Every call that changes geometry (addArc, addCubic, lineTo, moveTo, close,
 * reset) clears the cache, and getPoints rebuilds it lazily on the next drawLines. setFillType and
 * computeBounds leave the cache alone. Edits made directly on the Path returned by getPath do not
 * clear it.
 */
package render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class CachedPath {
    private Path path = new Path();

    private float[] cachedPoints;

    private float[] getPoints() {
        if (cachedPoints == null) {
            // The array is rebuilt only after a geometry change has set cachedPoints to null.
            cachedPoints = approximatePoints(path);
        }
        return cachedPoints;
    }

    // turns the (fraction, x, y) triples of Path.approximate into pairs of line endpoints
    private static float[] approximatePoints(Path source) {
        // Path.approximate returns (fraction, x, y) triples along the path, with at most 0.5 units
        // of error.
        float[] approx = source.approximate(0.5f);
        int count = approx.length / 3;

        // n points give n−1 segments of 4 floats each, which is 4n−4. For example, 3 points give 8
        // floats.
        float[] lines = new float[2 * count * (2) - 4];
        int src = 0;

        // Each pass copies the point at src and the one after it, then advances one point. With 9
        // floats it runs for src 0 and 3, fills dst 0 and 4, and stops at src 6.
        for(int dst = 0; src < approx.length - 3; dst += 4) {
            lines[dst] = approx[src + 1];
            lines[dst + 1] = approx[src + 2];
            lines[dst + 2] = approx[src + 4];
            lines[dst + 3] = approx[src + 5];
            src += 3;
        }

        return lines;
    }


    public void addArc(RectF oval, float startAngle, float sweepAngle) {
        this.path.arcTo(oval, startAngle, sweepAngle);
        this.cachedPoints=null;
    }

    public void close() {
        this.path.close();
        cachedPoints =null;
    }

    public void computeBounds(final RectF rectF, final boolean normalized) {
        this.path.computeBounds(rectF,normalized);
    }


    public void addCubic(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.path.cubicTo(x1, y1, x2, y2, x3, y3);
        cachedPoints=null;
    }

    public void drawLines(Canvas canvas, Paint paint) {
        try {
            // Any exception from drawing is printed and not passed to the caller.
            canvas.drawLines(getPoints(), paint);
        } catch (Exception e) {
            System.out.println("ER"+e);
        }

    }

    public Path getPath() {
        return this.path;
    }


    public void lineTo(float x, float y) {
        this.path.lineTo( x, y);
        cachedPoints=null;
    }

    public void moveTo(float x, float y) {
        this.path.moveTo(x, y);
        cachedPoints=null;
    }

    public void reset() {
        // rewind clears the contours but keeps the Path's internal storage for reuse.
        this.path.rewind();
        cachedPoints=null;
    }

    public void setFillType(Path.FillType fillType) {
        this.path.setFillType(fillType);
    }

}
