package app.color;

/** Color conversion helpers. */
public final class ColorUtils
{
    /** Forces full opacity on the given color. */
    public static int toOpaqueArgb(int rgb)
    {
        // Keeps the low 24 RGB bits and sets alpha to 0xFF; for example, 0x123456 becomes
        // 0xFF123456.
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /** Parses hex color values such as {@code #FF69B4}; returns 0 if the value is not valid. */
    public static int parseHexColor(String color)
    {
        // A null argument throws NullPointerException. A 0 result cannot be told apart from a
        // valid "#000000".
        if (!color.startsWith("#"))
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(color.substring(1), 16);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
