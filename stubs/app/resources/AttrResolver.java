// Stand-in for Material's MaterialAttributes (renamed app.resources.AttrResolver by this project): theme attribute look-ups through the Context's theme.
package app.resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class AttrResolver {
    private AttrResolver() {
    }

    /** Returns the theme's value for attr, or null when the theme does not set it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value;
        }
        return null;
    }

    /** Returns the data of the theme's value for attr; name says who asked, in the error when the theme lacks it. */
    public static int resolveByName(Context context, int attr, String name) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(name + " requires a value for the "
                    + context.getResources().getResourceName(attr) + " attribute to be set in the app theme.");
        }
        return value.data;
    }

    /** resolveByName on the view's context, naming the view's class. */
    public static int resolveView(View view, int attr) {
        return resolveByName(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    /** Returns the theme's boolean for attr, or defaultValue when the theme does not set it as a boolean. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = resolve(context, attr);
        return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN ? value.data != 0 : defaultValue;
    }
}
