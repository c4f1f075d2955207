/*
 * Integer resource identifiers for three icons, kept as constants.
 */
package app.res2;

public final class ResourceIds {
	public static final int ICON_ONLINE 		= 0x7f03002a;
	public static final int ICON_STORAGE 		= 0x7f030173;
	public static final int ICON_MARKER			= 0x7f030219;
}
