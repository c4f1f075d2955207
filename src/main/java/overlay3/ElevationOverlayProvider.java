/*
 * Tints colors that match the theme background according to elevation, when the theme enables it.
 * Theme attributes and screen density are read once in the constructor.
 */
package overlay3;

import android.content.Context;
import android.graphics.Color;

import app.theme.ThemeColorUtils;
import theme.ThemeAttrs;

public class ElevationOverlayProvider {
  private final boolean enabled;
  private final int backgroundColor;
  private final int surfaceColor;
  private final float density;

  public ElevationOverlayProvider(Context context) {
    this.enabled = app.resources.AttrResolver.resolveBoolean(context, ThemeAttrs.overlayEnabled, false);
    this.surfaceColor =
        ThemeColorUtils.resolveAttrOrDefault(context, ThemeAttrs.overlayColor, 0);
    this.backgroundColor =
        ThemeColorUtils.resolveAttrOrDefault(context, ThemeAttrs.backgroundColor, 0);
    this.density = context.getResources().getDisplayMetrics().density;
  }

  public int applyOverlayIfNeeded(int originalColor, float elevation) {
    // Only colors equal to the background color, whatever their alpha, are tinted. All others come
    // back unchanged.
    return enabled && isOpaqueBackground(originalColor) ? applyOverlay(originalColor, elevation) : originalColor;
  }

  public int applyOverlay(int originalColor, float elevation) {
    float alphaFactor = calculateOverlayAlpha(elevation);
    int originalAlpha = Color.alpha(originalColor);
    // Alpha is removed before blending and restored afterwards, so the tint never changes
    // transparency.
    originalColor = androidx.core.graphics.ColorUtils.setAlphaComponent(originalColor, 255);
    int elevatedColor = ThemeColorUtils.withAlphaFactor(originalColor, surfaceColor, alphaFactor);
    return androidx.core.graphics.ColorUtils.setAlphaComponent(elevatedColor, originalAlpha);
  }

  public float calculateOverlayAlpha(float elevation) {
    // Zero or negative elevation, or a missing density, gives no tint.
    if (density <= 0 || elevation <= 0) {
      return 0;
    }

    float dp = elevation / density;
    // Pixels are converted to dp, then passed through a logarithmic curve in percent. Example: 8
    // px at density 2 is 4 dp, giving 4.5 * ln 5 + 2 ≈ 9.24, so 0.0924. The result is capped at 1.
    float alpha = 4.5f * (float) Math.log1p(dp) + 2.0f;
    return Math.min(alpha / 100, 1);
  }

  public boolean isEnabled() {
    return enabled;
  }

  private boolean isOpaqueBackground(int colorInt) {
    return androidx.core.graphics.ColorUtils.setAlphaComponent(colorInt, 255) == backgroundColor;
  }
}
