// Stand-in for androidx.core's ContextCompat (obfuscated name a_2): a real permission check through Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class a_2 {
    private a_2() {
    }

    /** checkSelfPermission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must not be null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
