/*
 * Loads the map3d_v2 native library, logging a link failure instead of propagating it so the
 * caller continues.
 */
package app.bootstrap;

import app.core.AppLog;

public class NativeLibrary {
    public static void loadNativeLibrary() {
        try {
            System.loadLibrary("map3d_v2");
        } catch (UnsatisfiedLinkError e) {
            AppLog.logErrorTrace("Loading libmap3d_v2 failed: ", e);
        }
    }
}
