/*
 * Loads the native library when the class initializes, then asks native code whether JNI works.
 */
package onyx.util;

import app.bootstrap.NativeLibrary;

public class JniCheck {

	static {
		NativeLibrary.loadNativeLibrary();
	}
	
	public static boolean isJniValid() {
		return nativeIsJniValid();
	}
	
	public static native boolean nativeIsJniValid();
}
