package render;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * Builds a polyline or outline as a list of CachedPath pieces, which Graphics draws with fillShape
 * and applyScaled. Once a piece holds maxLength points the path goes on in a new piece that starts
 * at the last point, so no single piece grows too large for the canvas to render.
 * <p>
 * setMode sets how the graphics draws until the next setMode: bit 1 draws anti-aliased, bit 2
 * dashed (Graphics then draws the pieces as line segments), and mode 0 puts the graphics back to
 * normal.
 */
public class PathStroker {

    private static final int MODE_SMOOTH = 1;
    private static final int MODE_DASHED = 2;

    /**
     * Points one piece takes before the path continues in a new piece. A filled outline raises
     * it so that the whole outline stays one piece and closes as one.
     */
    public int maxLength = 500;

    private final boolean highlight;
    private final List<CachedPath> paths = new ArrayList<CachedPath>();
    private CachedPath current;
    private int piecePoints;
    private int pointCount;
    private int segmentCount;
    private float lastX, lastY;
    private float contourX, contourY;
    private float originX, originY;
    private int mode;

    public PathStroker() {
        this(false);
    }

    /**
     * @param highlight whether strokes of this path get round caps and joins
     */
    public PathStroker(boolean highlight) {
        this.highlight = highlight;
    }

    private CachedPath piece() {
        if (current == null) {
            current = new CachedPath();
            paths.add(current);
            piecePoints = 0;
        }
        return current;
    }

    // a segment that does not fit the current piece starts a new one at the current point
    private CachedPath pieceForSegment() {
        if (current != null && piecePoints >= maxLength) {
            current = null;
            piece().moveTo(lastX, lastY);
            piecePoints = 1;
        }
        return piece();
    }

    /**
     * Starts a new contour at x, y.
     */
    public void moveTo(float x, float y) {
        if (current != null && piecePoints >= maxLength) {
            current = null;
        }
        piece().moveTo(x, y);
        piecePoints++;
        pointCount++;
        lastX = contourX = x;
        lastY = contourY = y;
    }

    /**
     * Adds a straight segment from the current point to x, y. The first point of an empty path
     * starts it there instead.
     */
    public void lineTo(float x, float y) {
        if (pointCount == 0) {
            moveTo(x, y);
            return;
        }
        pieceForSegment().lineTo(x, y);
        piecePoints++;
        pointCount++;
        segmentCount++;
        lastX = x;
        lastY = y;
    }

    /**
     * Starts the path at x, y and takes that point as its origin, which paint moves to where it
     * is drawn.
     */
    public void begin(float x, float y) {
        originX = x;
        originY = y;
        moveTo(x, y);
    }

    /**
     * Adds the arc of the circle around cx, cy from startAngle to endAngle (degrees, clockwise
     * from the positive x axis), joined to the current point by a straight line.
     * @return endAngle, where the path now stands
     */
    public float addArc(float cx, float cy, float radius, float startAngle, float endAngle) {
        final RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        final boolean first = pointCount == 0;
        final CachedPath piece = first ? piece() : pieceForSegment();
        piece.addArc(oval, startAngle, endAngle - startAngle);
        if (first) {
            // an arc on an empty path starts its contour at the arc's start
            final double start = Math.toRadians(startAngle);
            contourX = cx + (float) (radius * Math.cos(start));
            contourY = cy + (float) (radius * Math.sin(start));
        }
        final double end = Math.toRadians(endAngle);
        lastX = cx + (float) (radius * Math.cos(end));
        lastY = cy + (float) (radius * Math.sin(end));
        piecePoints++;
        pointCount++;
        segmentCount++;
        return endAngle;
    }

    /**
     * Closes the current contour back to its start point.
     */
    public void close() {
        if (current != null) {
            current.close();
            lastX = contourX;
            lastY = contourY;
        }
    }

    /**
     * Empties the path; the mode and maxLength stay.
     */
    public void clear() {
        paths.clear();
        current = null;
        piecePoints = 0;
        pointCount = 0;
        segmentCount = 0;
    }

    public Iterable<CachedPath> getPaths() {
        return Collections.unmodifiableList(paths);
    }

    public boolean isDashed() {
        return (mode & MODE_DASHED) != 0;
    }

    /**
     * Whether the path holds a point, so that new points continue it.
     */
    public boolean hasPoints() {
        return pointCount > 0;
    }

    /**
     * Whether the path holds only its start point.
     */
    public boolean hasOnlyStart() {
        return pointCount == 1;
    }

    /**
     * Whether the path holds a segment to draw.
     */
    public boolean hasSegments() {
        return segmentCount > 0;
    }

    /**
     * Sets the drawing mode on this path and on g: bit 1 anti-aliases, bit 2 dashes with dashes
     * three and gaps two stroke widths long; 0 turns both off.
     */
    public void setMode(int mode, Graphics g) {
        this.mode = mode;
        g.setAntiAlias((mode & MODE_SMOOTH) != 0);
        if ((mode & MODE_DASHED) != 0) {
            final float w = Math.max(1f, g.paint.getStrokeWidth());
            g.paint.setPathEffect(new DashPathEffect(new float[] {w * 3, w * 2}, 0));
        } else {
            g.paint.setPathEffect(null);
        }
    }

    public void fill(Graphics g) {
        g.fillShape(this);
    }

    /**
     * Fills the path moved by x, y.
     */
    public void fill(Graphics g, int x, int y) {
        g.translate(x, y);
        g.fillShape(this);
        g.translate(-x, -y);
    }

    public void stroke(Graphics g) {
        if (!highlight) {
            g.applyScaled(this);
            return;
        }
        final Paint p = g.paint;
        final Paint.Cap cap = p.getStrokeCap();
        final Paint.Join join = p.getStrokeJoin();
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        g.applyScaled(this);
        p.setStrokeCap(cap);
        p.setStrokeJoin(join);
    }

    /**
     * Strokes the path moved by x, y.
     */
    public void stroke(Graphics g, int x, int y) {
        g.translate(x, y);
        stroke(g);
        g.translate(-x, -y);
    }

    /**
     * Strokes the path with its origin (see begin) moved to x, y.
     */
    public void paint(Graphics g, float x, float y) {
        stroke(g, Math.round(x - originX), Math.round(y - originY));
    }

    /**
     * A copy of this path with every coordinate multiplied by scale.
     */
    public PathStroker scaled(float scale) {
        final PathStroker copy = new PathStroker(highlight);
        final Matrix m = new Matrix();
        m.setScale(scale, scale);
        for (final CachedPath piece : paths) {
            final CachedPath p = new CachedPath();
            p.getPath().set(piece.getPath());
            p.getPath().transform(m);
            copy.paths.add(p);
        }
        copy.current = copy.paths.isEmpty() ? null : copy.paths.get(copy.paths.size() - 1);
        copy.maxLength = maxLength;
        copy.mode = mode;
        copy.piecePoints = piecePoints;
        copy.pointCount = pointCount;
        copy.segmentCount = segmentCount;
        copy.lastX = lastX * scale;
        copy.lastY = lastY * scale;
        copy.contourX = contourX * scale;
        copy.contourY = contourY * scale;
        copy.originX = originX * scale;
        copy.originY = originY * scale;
        return copy;
    }

    @Override
    public String toString() {
        return "PathStroker[" + paths.size() + " pieces, " + pointCount + " points, mode " + mode + "]";
    }
}
