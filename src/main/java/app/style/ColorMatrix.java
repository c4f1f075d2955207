package app.style;

import draw.Painter;
import paint.ColorUtils;

/**
 * Holds four premultiplied colors as RGBA quads, passed to the canvas at its index.
 */
public class ColorMatrix extends Element {
    public final float[] matrix = new float[16];
    public final int mode;
    private final int index;

    public ColorMatrix(int index, int startColor, int endColor, int lastColor, int mode) {
        fillMatrix(startColor, endColor, lastColor, matrix);
        this.mode = mode;
        this.index = index;
    }



    /**
     * Layout is end, start, start, last color, four floats each: red, green and blue multiplied by
     * alpha, then alpha. Example: if ColorUtils gives alpha 0.5 and red 1.0, the quad holds red
     * 0.5, alpha 0.5. The matrix must hold at least 16 floats.
     */
    public static void fillMatrix(int startColor, int endColor, int lastColor, float[] matrix) {
        float alpha;

        alpha = ColorUtils.alpha(endColor);
        matrix[0] = ColorUtils.red(endColor) * alpha;
        matrix[1] = ColorUtils.green(endColor) * alpha;
        matrix[2] = ColorUtils.blue(endColor) * alpha;
        matrix[3] = alpha;

        alpha = ColorUtils.alpha(startColor);
        matrix[4] = ColorUtils.red(startColor) * alpha;
        matrix[5] = ColorUtils.green(startColor) * alpha;
        matrix[6] = ColorUtils.blue(startColor) * alpha;
        matrix[7] = alpha;

        alpha = ColorUtils.alpha(startColor);
        matrix[8] = ColorUtils.red(startColor) * alpha;
        matrix[9] = ColorUtils.green(startColor) * alpha;
        matrix[10] = ColorUtils.blue(startColor) * alpha;
        matrix[11] = alpha;

        alpha = ColorUtils.alpha(lastColor);
        matrix[12] = ColorUtils.red(lastColor) * alpha;
        matrix[13] = ColorUtils.green(lastColor) * alpha;
        matrix[14] = ColorUtils.blue(lastColor) * alpha;
        matrix[15] = alpha;
    }

    @Override
    public void paint(Painter.Canvas canvas) {
        canvas.colorMatrix(this, index);
    }
}
