/*
 * Mutable fill colour whose toString prints it through TextUtils2.toHexColor.
 */
package app.style2;

import app.core.TextUtils2;

public class FillStyle {

    public int color;

    public String toString() {
        return "#FillStyle(" + TextUtils2.toHexColor(color) + ")";
    }
}
