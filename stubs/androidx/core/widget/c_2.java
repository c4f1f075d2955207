// Stand-in for androidx.core's CompoundButtonCompat (obfuscated name c_2): button tint delegates to CompoundButton.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public class c_2 {
    private c_2() {
    }

    /** getButtonTintList */
    public static ColorStateList b(CompoundButton button) {
        return button.getButtonTintList();
    }

    /** setButtonTintList */
    public static void c(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
