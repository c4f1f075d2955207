/*
 * Text element with an optional shadow stroke. The constructor reuses the builder's stroke when
 * its colour and width still match shadowColor and scale. It makes a new stroke from them when
 * shadowColor is non-zero, and otherwise keeps none. Painting draws the text at index and any
 * stroke at index + 1.
 */
package app.style;

import map.atlas.AtlasEntry;
import draw.Painter;
import org.oscim.backend.canvas.Color;

public class TextRun extends Element {
    public final String text;
    public final int fontSize, foregroundColor, lineHeight, backgroundColor;
    public final AtlasEntry typeface;
    public final Stroke stroke;
    private final int index;

    public TextRun(Builder builder) {
        this.index = builder.index;
        this.text = builder.text;
        this.fontSize = builder.fontSize;
        this.foregroundColor = builder.foregroundColor;
        this.lineHeight = builder.lineHeight;
        this.backgroundColor = builder.backgroundColor;
        this.typeface = builder.typeface;
        // Example: after copyFrom of a run whose stroke has colour C and width 2, the builder
        // holds C and 2, so the same Stroke object is reused; changing either value makes a fresh
        // one.
        if (builder.stroke != null && builder.shadowColor == builder.stroke.color
                && builder.scale == builder.stroke.width) {
            this.stroke = builder.stroke;
        } else if (builder.shadowColor != 0) {
            // The new stroke gets order -1, a butt cap and the other short-constructor defaults.
            this.stroke = new Stroke(-1, builder.shadowColor, builder.scale);
        } else {
            this.stroke = null;
        }
    }

    @Override
    public void paint(Painter.Canvas canvas) {
        canvas.text(this, index);
        if (stroke != null) {
            // The stroke takes the next index after the text.
            canvas.stroke(stroke, index + 1);
        }
    }

    public TextRun castSelf() {
        return (TextRun) self;
    }

    public static class Builder implements Element.Builder {
        public String text;
        public AtlasEntry typeface;
        public int foregroundColor, fontSize, backgroundColor, shadowColor, lineHeight, index;
        public float scale;
        public Stroke stroke;

        public TextRun build() {
            return new TextRun(this);
        }

        public Builder setForegroundColor(String foregroundColor) {
            this.foregroundColor = Color.parseColor(foregroundColor);

            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = Color.parseColor(backgroundColor);

            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;

            return this;
        }

        public Builder setShadowColor(String shadowColor) {
            this.shadowColor = Color.parseColor(shadowColor);

            return this;
        }

        /**
         * Index and stroke are left unchanged.
         */
        public Builder reset() {
            this.backgroundColor = 0xFF000000;
            this.fontSize = -1;
            this.lineHeight = -1;
            this.foregroundColor = 0;
            this.text = null;
            this.typeface = null;
            this.shadowColor = 0;
            this.scale = 1;

            return this;
        }

        public Builder copyFrom(TextRun run) {
            if (run == null) {
                return reset();
            }

            this.index = run.index;
            this.text = run.text;
            this.fontSize = run.fontSize;
            this.foregroundColor = run.foregroundColor;
            this.lineHeight = run.lineHeight;
            this.backgroundColor = run.backgroundColor;
            this.typeface = run.typeface;

            // Syncing shadowColor and scale with the copied stroke lets the constructor reuse it;
            // with no stroke, 0 and 1 mean no shadow.
            if ((this.stroke = run.stroke) != null) {
                this.shadowColor = run.stroke.color;
                this.scale = run.stroke.width;
            } else {
                this.shadowColor = 0;
                this.scale = 1;
            }

            return this;
        }
    }
}
