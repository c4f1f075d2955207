// Stand-in for Material's generated R.attr ids (as the project names them, theme.ThemeAttrs): the elevation overlay attributes are declared in the app's res/values/elevation_attrs.xml; the platform's colorBackground takes the place of Material's colorSurface.
package theme;

import fendelor.apps.navBrowser.R;

public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    /** Whether elevated surfaces get the overlay. */
    public static final int overlayEnabled = R.attr.elevationOverlayEnabled;
    /** Colour of the overlay drawn on elevated surfaces. */
    public static final int overlayColor = R.attr.elevationOverlayColor;
    /** Colour of surfaces the overlay applies to. */
    public static final int backgroundColor = android.R.attr.colorBackground;
}
