/*
 * Checkbox whose constructor wraps its context in a theme overlay, applies any button tint given
 * in the styled attributes and records whether theme-derived colors are wanted. Those colors form
 * a four-state tint list, built on first use from the view's resolved theme colors and then
 * cached. The list is applied on attach if no tint is set by then, and whenever
 * setUseMaterialThemeColors(true) is called.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.material.MaterialAttrs;
import app.material.MaterialStyleables;
import app.material.MaterialStyles;
import app.overlay.ThemeOverlays;
import app.resources.ColorResources;
import app.theme.ThemeColorUtils;

public class MaterialCheckBox extends AppCompatCheckBox {
    private static final int defaultStyleRes = MaterialStyles.defaultStyle;
    /**
     * Rows pair with colors[0] to colors[3]: enabled and checked, enabled and unchecked, disabled
     * and checked, disabled and unchecked. A negative id means the state must be absent.
     */
    private static final int[][] stateTintStates = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private ColorStateList materialThemeTint;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, MaterialAttrs.defaultStyleAttr);
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The overlay context is passed to super, so getContext() below returns the wrapped
        // context and the attribute reads see the overlay.
        super(ThemeOverlays.wrap(context, attributeSet, defStyleAttr, defaultStyleRes), attributeSet, defStyleAttr);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, MaterialStyleables.compoundButtonAttrs, defStyleAttr, defaultStyleRes);
        int tintIndex = MaterialStyleables.compoundButtonButtonTint;
        // When the tint attribute has no value, the existing tint is left as is.
        if (attributes.hasValue(tintIndex)) {
            CompoundButtonCompat.setButtonTintList(this, ColorResources.getColorStateList(themedContext, attributes, tintIndex));
        }
        this.useMaterialThemeColors = attributes.getBoolean(MaterialStyleables.compoundButtonUseMaterialThemeColors, false);
        // The TypedArray must not be read after recycle, so both values are taken first.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeTint == null) {
            int[][] states = stateTintStates;
            int[] colors = new int[states.length];
            int activatedColor = ThemeColorUtils.resolveViewAttr(this, MaterialAttrs.activatedColor);
            int surfaceColor = ThemeColorUtils.resolveViewAttr(this, MaterialAttrs.surfaceColor);
            int onSurfaceColor = ThemeColorUtils.resolveViewAttr(this, MaterialAttrs.onSurfaceColor);
            // Each color comes from withAlphaFactor with the surface color first. Checked and
            // enabled uses the activated color at 1.0, unchecked and enabled uses the on-surface
            // color at 0.54, and both disabled rows use the on-surface color at 0.38.
            colors[0] = ThemeColorUtils.withAlphaFactor(surfaceColor, activatedColor, 1.0f);
            colors[1] = ThemeColorUtils.withAlphaFactor(surfaceColor, onSurfaceColor, 0.54f);
            colors[2] = ThemeColorUtils.withAlphaFactor(surfaceColor, onSurfaceColor, 0.38f);
            colors[3] = ThemeColorUtils.withAlphaFactor(surfaceColor, onSurfaceColor, 0.38f);
            this.materialThemeTint = new ColorStateList(states, colors);
        }
        return this.materialThemeTint;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor only records the flag; the theme tint is first applied here, and only
        // when CompoundButtonCompat.getButtonTintList(this) yields null.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false hands null to CompoundButtonCompat.setButtonTintList rather than restoring an earlier tint; the cached list is
     * kept for reuse.
     */
    public void setUseMaterialThemeColors(boolean use) {
        this.useMaterialThemeColors = use;
        if (use) {
            // Overrides any tint set earlier, including one from the tint attribute.
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
