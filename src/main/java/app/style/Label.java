/*
 * Text style element built from a mutable builder. The constructor makes a centred fill paint and,
 * only for a positive stroke width, a matching stroke paint. Both measure and paint hand the label
 * to canvas.label. Measured width and height come from the fill paint and are set by build or by a
 * later scale call.
 */
package app.style;

import map.atlas.AtlasEntry;
import draw.Painter;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Paint;

public final class Label extends Element {
    public final Paint fillPaint, strokePaint;
    public final String text, fontName;
    public final float size, spacing;
    public final boolean bold;
    public final int maxWidth;
    public final AtlasEntry typeface;
    /**
     * Zero after buildRaw until scale is called.
     */
    public float textWidth, textHeight;

    Label(Builder builder) {
        this.text = builder.text;
        this.fontName = builder.fontName;
        this.bold = builder.bold;
        this.spacing = builder.spacing;
        this.maxWidth = builder.maxWidth;
        this.typeface = builder.typeface;

        Paint paint = this.fillPaint = CanvasAdapter.newPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(builder.alignment, builder.style);
        paint.setColor(builder.fillColor);

        paint.setTextSize(builder.size);

        // strokePaint stays null otherwise, so every user, scale included, has to check it.
        if (builder.strokeWidth > 0) {
            paint = this.strokePaint = CanvasAdapter.newPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(builder.alignment, builder.style);
            paint.setColor(builder.strokeColor);
            paint.setStrokeWidth(builder.strokeWidth);
            paint.setTextSize(builder.size);
        } else {
            this.strokePaint = null;
        }
        this.size = builder.size;
    }

    @Override
    public void measure(Painter.Canvas canvas) {
        canvas.label(this);
    }

    @Override
    public void paint(Painter.Canvas canvas) {
        canvas.label(this);
    }

    /**
     * Sizes always derive from the unscaled size, so calls do not compound: size 12 scaled by 1.5
     * gives 18, and scaling that label by 2 gives 24, not 36.
     */
    @Override
    public void scale(float scale) {
        this.fillPaint.setTextSize(this.size * scale);
        if (this.strokePaint != null) {
            this.strokePaint.setTextSize(this.size * scale);
        }

        this.textWidth = fillPaint.getTextWidth(text);
        this.textHeight = fillPaint.getTextHeight(text);
    }

    public static class Builder implements Element.Builder {
        public String text, fontName;
        public AtlasEntry typeface;
        public Paint.FontStyle style;
        public Paint.FontFamily alignment;
        public float size, strokeWidth, spacing;
        public boolean bold;
        public int maxWidth;
        public int fillColor, strokeColor;

        public Builder() {
            reset();
        }

        /**
         * Measures the text at the unscaled size before returning.
         */
        public Label build() {
            Label label = new Label(this);
            label.textWidth = label.fillPaint.getTextWidth(text);
            label.textHeight = label.fillPaint.getTextHeight(text);
            return label;
        }

        /**
         * Suits cases where scale runs before the size is needed, since scale measures then.
         */
        public Label buildRaw() {
            return new Label(this);
        }

        /**
         * The index is ignored; labels carry no drawing order.
         */
        public Builder setIndex(int index) {
            return this;
        }

        /**
         * Defaults are opaque black fill and stroke, size 0, stroke width 0 so no stroke paint is
         * made, and maxWidth at Integer.MAX_VALUE.
         */
        public Builder reset() {
            this.alignment = Paint.FontFamily.DEFAULT;
            this.style = Paint.FontStyle.NORMAL;
            this.text = null;
            this.fontName = null;
            this.size = 0;
            this.bold = false;
            this.maxWidth = Integer.MAX_VALUE;
            this.typeface = null;
            this.fillColor = 0xFF000000;
            this.strokeColor = 0xFF000000;
            this.strokeWidth = 0;
            this.spacing = 0;

            return this;
        }

        /**
         * Copies every field, text included, so the copy builds an identical label until changed.
         */
        public Builder copyFrom(Builder builder) {
            this.alignment = builder.alignment;
            this.style = builder.style;
            this.text = builder.text;
            this.fontName = builder.fontName;
            this.size = builder.size;
            this.bold = builder.bold;
            this.maxWidth = builder.maxWidth;
            this.typeface = builder.typeface;
            this.fillColor = builder.fillColor;
            this.strokeColor = builder.strokeColor;
            this.strokeWidth = builder.strokeWidth;
            this.spacing = builder.spacing;

            return this;
        }
    }
}
