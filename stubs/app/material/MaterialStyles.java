// Stand-in for Material's generated R.style ids (as the project names them, app.material.MaterialStyles): the platform check box style takes the place of Material's.
package app.material;

public final class MaterialStyles {
    private MaterialStyles() {
    }

    /** Style a check box falls back on when the theme names none. */
    public static final int defaultStyle = android.R.style.Widget_CompoundButton_CheckBox;
}
