package draw;

import app.style.ColorMatrix;
import app.style.Label;
import app.style.Picture2;
import app.style.Spacer;
import app.style.Stroke;
import app.style.TextRun;

/**
 * Holds the callback that style elements report themselves to when they are measured or painted.
 */
public final class Painter {
    private Painter() {
    }

    /**
     * Receives each style element; the int is the slot (order or index) the element is drawn at.
     */
    public interface Canvas {
        void colorMatrix(ColorMatrix colorMatrix, int index);

        void label(Label label);

        void picture(Picture2 picture);

        void spacer(Spacer spacer, int index);

        void stroke(Stroke stroke, int order);

        void text(TextRun text, int index);
    }
}
