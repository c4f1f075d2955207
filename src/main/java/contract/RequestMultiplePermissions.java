/*
 * Turns the result of a multiple-permission request into a map from each permission name to
 * whether it was granted. parseResult reads two parallel arrays from the returned intent and pairs
 * them by position. A cancelled result, a missing intent or a missing array yields an empty map.
 */
package contract;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    public static final Companion Companion = new Companion(null);

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so any other code counts as "no answer".
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        ArrayList arrayList = new ArrayList(intArrayExtra.length);
        for (int i : intArrayExtra) {
            // 0 is PackageManager.PERMISSION_GRANTED, so only that value maps to true.
            arrayList.add(Boolean.valueOf(i == 0));
        }
        // zip pairs names and flags by index and stops at the shorter list, so nulls removed from
        // the names can shift pairs. Example: names [CAMERA, LOCATION] with results [0, -1] give
        // {CAMERA=true, LOCATION=false}.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(stringArrayExtra), arrayList));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
