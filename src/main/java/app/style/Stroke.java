/*
 * Line style element, created either through its builder or through constructors whose short forms
 * fill in defaults for the full one. Painting hands it to the canvas at its order, and castSelf
 * returns the element typed as Stroke.
 */
package app.style;

import draw.Painter;
import org.oscim.backend.canvas.Color;
import org.oscim.backend.canvas.Paint;

public final class Stroke extends Element {
    public final String label;
    public final int color;
    public final Paint.Cap cap;
    public final float width, dashPhase, shadowRadius;
    public final boolean dither, antiAlias;
    public final int dashCount, dashStyle, shadowColor;
    /**
     * Package-private, so only this package reads it; it is the layer passed to canvas.stroke.
     */
    final int order;

    private Stroke(Builder builder) {
        this.order = builder.order;
        this.label = builder.label;
        this.width = builder.width;
        this.color = builder.color;
        this.cap = builder.cap;
        this.antiAlias = builder.antiAlias;
        this.dither = builder.dither;
        this.dashCount = builder.dashCount;
        this.dashPhase = builder.dashPhase;
        this.dashStyle = builder.dashStyle;
        this.shadowColor = builder.shadowColor;
        this.shadowRadius = builder.shadowRadius;
    }

    /**
     * Butt cap, dither on, no shadow colour or radius, dashCount -1, dash phase 0 and
     * anti-aliasing off.
     */
    public Stroke(int order, int color, float width) {
        this(order, "", color, width, Paint.Cap.BUTT, true, 0, 0, 0, -1, 0, false);
    }

    /**
     * Same defaults as the order-based form, with order 0 and the caller's cap.
     */
    public Stroke(int color, float width, Paint.Cap cap) {
        this(0, "", color, width, cap, true, 0, 0, 0, -1, 0, false);
    }

    public Stroke(int order, String label, int color, float width, Paint.Cap cap,
                  boolean dither, int dashStyle, int shadowColor,
                  float shadowRadius, int dashCount, float dashPhase, boolean antiAlias) {
        this.order = order;
        this.label = label;
        this.antiAlias = antiAlias;
        this.cap = cap;
        this.color = color;
        this.width = width;
        this.dither = dither;
        this.dashStyle = dashStyle;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.dashCount = dashCount;
        this.dashPhase = dashPhase;
    }

    @Override
    public void paint(Painter.Canvas canvas) {
        canvas.stroke(this, order);
    }

    public Stroke castSelf() {
        return (Stroke) self;
    }

    /**
     * Fields hold Java defaults (order 0, null cap, width 0) until reset or copyFrom runs, so call
     * one of them before building.
     */
    public static final class Builder implements Element.Builder {
        public int order, color, shadowColor, dashCount, dashStyle;
        public String label;
        public Paint.Cap cap;
        public float width, dashPhase, shadowRadius;
        public boolean dither, antiAlias;

        public Stroke build() {
            return new Stroke(this);
        }

        public Builder setColor(String color) {
            this.color = Color.parseColor(color);

            return this;
        }

        public Builder setAntiAlias(boolean antiAlias) {
            this.antiAlias = antiAlias;

            return this;
        }

        /**
         * The index becomes the stroke's painting order.
         */
        public Builder setIndex(int index) {
            this.order = index;

            return this;
        }

        /**
         * Defaults are order -1, opaque black colour and shadow, round cap, width 1, dithering
         * off, dashCount -1 and shadow radius 1.
         */
        public Builder reset() {
            this.order = -1;
            this.label = null;
            this.color = 0xFF000000;
            this.cap = Paint.Cap.ROUND;
            this.width = 1;
            this.dither = false;
            this.dashCount = -1;
            this.dashPhase = 0;
            this.dashStyle = 0;
            this.shadowRadius = 1;
            this.shadowColor = 0xFF000000;

            return this;
        }

        /**
         * A null stroke resets the builder instead; otherwise every field is copied, so build
         * returns an equal stroke.
         */
        public Builder copyFrom(Stroke stroke) {
            if (stroke == null) {
                return reset();
            }
            this.order = stroke.order;
            this.label = stroke.label;
            this.width = stroke.width;
            this.color = stroke.color;
            this.cap = stroke.cap;
            this.antiAlias = stroke.antiAlias;
            this.dither = stroke.dither;
            this.dashCount = stroke.dashCount;
            this.dashPhase = stroke.dashPhase;
            this.dashStyle = stroke.dashStyle;
            this.shadowColor = stroke.shadowColor;
            this.shadowRadius = stroke.shadowRadius;

            return this;
        }

        public Builder setShadowColor(String shadowColor) {
            this.shadowColor = Color.parseColor(shadowColor);

            return this;
        }
    }
}
