/*
 * Style element carrying a four-row colour matrix. Each row holds a colour's red, green and blue
 * premultiplied by its alpha, followed by the alpha itself. Painting hands the element to the
 * canvas with its index.
 */
package app.style;

import draw.Painter;
import org.oscim.backend.canvas.Color;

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
     * Row order is endColor, then startColor twice, then lastColor. The target array is filled in
     * place and needs at least 16 slots.
     */
    public static void fillMatrix(int startColor, int endColor, int lastColor, float[] matrix) {
        float alpha;

        alpha = Color.aToFloat(endColor);
        matrix[0] = Color.rToFloat(endColor) * alpha;
        matrix[1] = Color.gToFloat(endColor) * alpha;
        matrix[2] = Color.bToFloat(endColor) * alpha;
        matrix[3] = alpha;

        alpha = Color.aToFloat(startColor);
        matrix[4] = Color.rToFloat(startColor) * alpha;
        matrix[5] = Color.gToFloat(startColor) * alpha;
        matrix[6] = Color.bToFloat(startColor) * alpha;
        matrix[7] = alpha;

        alpha = Color.aToFloat(startColor);
        matrix[8] = Color.rToFloat(startColor) * alpha;
        matrix[9] = Color.gToFloat(startColor) * alpha;
        matrix[10] = Color.bToFloat(startColor) * alpha;
        matrix[11] = alpha;

        alpha = Color.aToFloat(lastColor);
        matrix[12] = Color.rToFloat(lastColor) * alpha;
        matrix[13] = Color.gToFloat(lastColor) * alpha;
        matrix[14] = Color.bToFloat(lastColor) * alpha;
        matrix[15] = alpha;
    }

    @Override
    public void paint(Painter.Canvas canvas) {
        canvas.colorMatrix(this, index);
    }
}
