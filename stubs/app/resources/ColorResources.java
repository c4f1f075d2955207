// Stand-in for Material's MaterialResources (renamed app.resources.ColorResources by this project): a colour state list read from styled attributes.
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class ColorResources {
    private ColorResources() {
    }

    /**
     * Reads the colour state list at index: a referenced color resource is loaded through the
     * context (so its theme attributes resolve), otherwise the value is read from the array itself.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = context.getColorStateList(resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return attributes.getColorStateList(index);
    }
}
