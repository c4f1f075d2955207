// Stand-in for Material's generated R.styleable.MaterialCheckBox (as the project names it, app.material.MaterialStyleables): the same attributes, declared in the app's res/values/attrs.xml.
package app.material;

import fendelor.apps.navBrowser.R;

public final class MaterialStyleables {
    private MaterialStyleables() {
    }

    /** Attributes a check box reads from its XML and style. */
    public static final int[] compoundButtonAttrs = R.styleable.MaterialCheckBox;
    /** Index of android:buttonTint in compoundButtonAttrs. */
    public static final int compoundButtonButtonTint = R.styleable.MaterialCheckBox_android_buttonTint;
    /** Index of useMaterialThemeColors in compoundButtonAttrs. */
    public static final int compoundButtonUseMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
