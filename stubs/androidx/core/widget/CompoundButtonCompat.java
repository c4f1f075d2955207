// Stand-in for androidx.core's CompoundButtonCompat: button tint delegates to CompoundButton.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public class CompoundButtonCompat {
    private CompoundButtonCompat() {
    }

    /**
     * Calls the platform method on every API level; the real class falls back to
     * TintableCompoundButton below API 21.
     */
    public static ColorStateList getButtonTintList(CompoundButton button) {
        return button.getButtonTintList();
    }

    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
