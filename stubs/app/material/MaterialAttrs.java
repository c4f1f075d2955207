// Stand-in for Material's generated R.attr ids (as the project names them, app.material.MaterialAttrs): the platform's own attributes take the place of Material's colorSurface and colorOnSurface.
package app.material;

public final class MaterialAttrs {
    private MaterialAttrs() {
    }

    /** The theme's check box style. */
    public static final int defaultStyleAttr = android.R.attr.checkboxStyle;
    /** Colour of checked and activated controls. */
    public static final int activatedColor = android.R.attr.colorControlActivated;
    /** Colour of surfaces behind the control. */
    public static final int surfaceColor = android.R.attr.colorBackground;
    /** Colour drawn on those surfaces. */
    public static final int onSurfaceColor = android.R.attr.colorForeground;
}
