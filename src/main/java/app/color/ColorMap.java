/*
 * Replaces exact colors with configured ones. Each key is stored with its alpha byte forced to
 * 0xFF, and map returns the input unchanged when no key matches.
 */
package app.color;

import java.util.HashMap;
import java.util.Map;

public class ColorMap implements ColorMapper
{
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    @Override
    public int map(int argb)
    {
        // The lookup uses the full argb value, so an input whose alpha is not 0xFF never matches a
        // stored key; for example, 0x80FF0000 passes through unchanged.
        Integer result = map.get(argb);
        if (result != null)
        {
            argb = result;
        }
        return argb;
    }

    public ColorMap addMapping(int rgb, int argb)
    {
        map.put(ColorUtils.toOpaqueArgb(rgb), argb);
        return this;
    }

    public ColorMap addHexMapping(String rgb, int argb)
    {
        map.put(ColorUtils.toOpaqueArgb(ColorUtils.parseHexColor(rgb)), argb);
        return this;
    }

    public ColorMap addHexToHexMapping(String rgb, String rgbTo)
    {
        map.put(ColorUtils.toOpaqueArgb(ColorUtils.parseHexColor(rgb)), ColorUtils.parseHexColor(rgbTo));
        return this;
    }
}
