/*
 * Maps one ARGB color to another, as ColorMap does by table lookup.
 */
package app.color;

public interface ColorMapper
{
    int map(int argb);
}
