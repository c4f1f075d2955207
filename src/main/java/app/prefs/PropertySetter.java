package app.prefs;

import app.core.AppLog;

import app.core2.AppRoot;

/** Setzt interne Settings, ohne dass das Item im Menu erreicht werden muss.
 *
 */
public final class PropertySetter {

	
	public static void setProperty(String key) {
		setProperty(key, "");
	}
	
	public static void setProperty(String key, String value) {
		try {
			AppRoot.getInstance().setProperty(key, value);
		
		} catch (Exception ex) {
			AppLog.logErrorLine("setProperty failed " + key + "=" + value);
		}
	}
}
