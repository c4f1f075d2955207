/*
 * Resolves theme attributes to color ints through AttrResolver and blends two theme colors by
 * compositing one, with its alpha scaled, over the other.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.resources.AttrResolver;

public class ThemeColorUtils {
    public static int resolveAttrOrDefault(Context context, int attr, int defaultValue) {
        TypedValue tv = AttrResolver.resolve(context, attr);
        // A null lookup falls back to defaultValue; otherwise the attribute's raw data word is
        // returned, which for a color attribute is its ARGB value.
        return tv != null ? tv.data : defaultValue;
    }

    public static int resolveAttrByName(Context context, int attr, String name) {
        return AttrResolver.resolveByName(context, attr, name);
    }

    public static int resolveViewAttr(View view, int attr) {
        return AttrResolver.resolveView(view, attr);
    }

    public static int resolveViewAttrOrDefault(View view, int attr, int defaultValue) {
        return resolveAttrOrDefault(view.getContext(), attr, defaultValue);
    }

    // Composites the second color over the first one.
    public static int withAlpha(int baseColor, int alpha) {
        // The alpha argument is a full color used as the foreground, so the result depends on that
        // color's alpha channel laid over baseColor.
        return ColorUtils.compositeColors(alpha, baseColor);
    }

    public static int withAlphaFactor(int baseColor, int alphaColor, float factor) {
        int alpha = Color.alpha(alphaColor);
        // E.g. an alphaColor with alpha 128 and a factor of 0.5 becomes alpha 64;
        // setAlphaComponent rejects values outside 0 to 255, so the factor must keep the product
        // in that range.
        return withAlpha(baseColor, ColorUtils.setAlphaComponent(alphaColor, Math.round(alpha * factor)));
    }

    public static int blendViewColors(View view, int baseAttr, int alphaAttr, float factor) {
        return withAlphaFactor(resolveViewAttr(view, baseAttr), resolveViewAttr(view, alphaAttr), factor);
    }
}
