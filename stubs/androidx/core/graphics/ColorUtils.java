// Stand-in for androidx.core's ColorUtils: alpha replacement and source-over compositing of ARGB colours.
package androidx.core.graphics;

import android.graphics.Color;

public class ColorUtils {
    private ColorUtils() {
    }

    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /** Draws foreground over background (Porter-Duff source-over) and returns the result. */
    public static int compositeColors(int foreground, int background) {
        int fgA = Color.alpha(foreground);
        int bgA = Color.alpha(background);
        int a = 255 - (255 - fgA) * (255 - bgA) / 255;
        return Color.argb(a,
                channel(Color.red(foreground), fgA, Color.red(background), bgA, a),
                channel(Color.green(foreground), fgA, Color.green(background), bgA, a),
                channel(Color.blue(foreground), fgA, Color.blue(background), bgA, a));
    }

    private static int channel(int fg, int fgA, int bg, int bgA, int a) {
        if (a == 0) {
            return 0;
        }
        return (255 * fg * fgA + bg * bgA * (255 - fgA)) / (a * 255);
    }
}
