/*
 * Mutable line colour and width; toString prints the colour in hex, then the width.
 */
package app.style2;

import app.core.TextUtils2;

public class LineStyle {
    public int width;

    public int color;

    public String toString() {
        return "#LineStyle(" + TextUtils2.toHexColor(color) + ", " + width + ")";
    }
}
