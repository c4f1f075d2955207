/*
 * Named style pairing a line style with a fill style, either possibly null.
 */
package app.style2;

public interface StyleEntry {
    LineStyle getLineStyle();

    FillStyle getFillStyle();
}
