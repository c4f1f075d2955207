/*
 * Draws a square header button of width 2r as vector paths: a chevron pointing left or right, plus
 * an optional X of two strokes and an optional column of three bars. The paths are built once in
 * the constructor and only repainted afterward. setActive decides whether the chevron is filled in
 * translucent blue, while the bars and X are always painted grey. Clicks do nothing here, so
 * behaviour comes from subclasses overriding onClick.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.ImageView;

import javax.microedition.midlet.MIDlet;

class ArrowButton extends ImageView implements View.OnClickListener {

    // arrow directions
    static final int LEFT = 0;
    static final int RIGHT = 1;

    private Paint paint;
    private Path arrowPath;
    private Path strokePath;
    private Path barsPath;

    private boolean selected;
    private int direction;

    /**
     * All geometry comes from r = width / 2 and margin. With width 36 and margin 3, a RIGHT
     * chevron runs (24,3) → (36,18) → (24,33) and a LEFT one runs (18,3) → (6,18) → (18,33);
     * filling closes the open path implicitly.
     */
    public ArrowButton(int direction, int width, int margin, boolean hasX, boolean hasbars) {
        super(MIDlet.getContext());
        setOnClickListener(this);

        int r = width / 2;
        int barWidth =  MIDlet.dpToPx(5);

        paint = new Paint();
        // The stroke width only shows on the X, which is drawn with STROKE style; the bars and
        // chevron are filled.
        paint.setStrokeWidth(barWidth);
        paint.setAntiAlias(true);

        arrowPath = new Path();
        int x1 = 0;
        int x2 = 0;
        if (RIGHT == direction) {
            x1 = r + 2 * margin;
            x2 = 2 * r;
        } else {
            x1 = r;
            x2 = 2 * margin;
        }
        arrowPath.moveTo(x1, margin);
        arrowPath.lineTo(x2, r);
        arrowPath.lineTo(x1, 2 * r - margin);

        if (hasX) {
            strokePath = new Path();
            // With margin 3 and r 18 the arms span y 6 to 30; LEFT places them at x 27 to 42,
            // RIGHT at x 3 to 18.
            int y1 = 2 * margin;
            int y2 = 2 * r - y1;
            if (RIGHT == direction) {
                x1 = margin;
                x2 = r;
            } else {
                x1 = 3 * margin + r;
                x2 = 2 * r + y1;
            }
            strokePath.moveTo(x1, y1);
            strokePath.lineTo(x2, y2);

            strokePath.moveTo(x2, y1);
            strokePath.lineTo(x1, y2);
        }

        if (hasbars) {
            barsPath = new Path();
            if (RIGHT == direction) {
                // Each bar is a square of side 2·margin, at the top, middle and bottom, on the
                // side opposite the chevron; with margin 3 and r 18 they span y 3–9, 15–21 and
                // 27–33.
                int x3 = margin;
                int x4 = 3 * margin;
                barsPath.addRect(x3, margin, x4, 3*margin, Path.Direction.CW);
                barsPath.addRect(x3, r - margin, x4, r + margin,  Path.Direction.CW);
                barsPath.addRect(x3, 2*r - 3*margin, x4, 2*r - margin, Path.Direction.CW);

            } else {
                int x3 = 2 * r - margin;
                int x4 = 2 * r + margin;
                barsPath.addRect(x3, margin, x4, 3*margin, Path.Direction.CW);
                barsPath.addRect(x3, r - margin, x4, r + margin,  Path.Direction.CW);
                barsPath.addRect(x3, 2*r - 3*margin, x4, 2*r - margin, Path.Direction.CW);
            }
        }
        // Starts unselected, so the chevron stays unfilled until setActive(true).
        setActive(false);
        this.direction = direction;
    }

    public void setActive(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selected) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xAA053868);
            canvas.drawPath(arrowPath, paint);
        }

        paint.setColor(0xFF909090);
        // Draw the bars and the X, whichever optional path exists.
        if (barsPath != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(barsPath, paint);
        }
        if (strokePath != null) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(strokePath, paint);
        }
    }
}
