/*
 * Spacer element that only takes part in measuring, passing itself and its index to canvas.spacer;
 * painting stays a no-op.
 */
package app.style;

import draw.Painter;

public final class Spacer extends Element {
    public final float width;
    public final int startColor, endColor, index;
    public final boolean fill;
    public final float weight;

    /**
     * width is a boxed Float, so a null argument throws NullPointerException on unboxing.
     */
    public Spacer(Float width, boolean fill, int startColor, int endColor, float weight, int index) {
        this.width = width;
        this.fill = fill;
        this.startColor = startColor;
        this.endColor = endColor;
        this.weight = weight;
        this.index = index;
    }

    @Override
    public void measure(Painter.Canvas canvas) {
        canvas.spacer(this, index);
    }
}
