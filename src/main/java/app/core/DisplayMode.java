/*
 * Defines a closed set of display modes as shared constants, each tied to one MenuItem2 kind; the
 * private constructor prevents further instances. Two constants are marked frozen while being
 * created, because freeze returns the same instance and can chain in the initializer. The factory
 * methods build TextStyle items that carry this mode, and isSelectedIn tests whether a menu
 * entry's type belongs to it.
 */
package app.core;

public final class DisplayMode {
	public static final DisplayMode STANDARD = new DisplayMode(MenuItem2.LICENSE);
	public static final DisplayMode ALTERNATE = new DisplayMode(MenuItem2.USER);
	public static final DisplayMode COMPACT = new DisplayMode(MenuItem2.MAP_SETTINGS);
	public static final DisplayMode WIDE = new DisplayMode(MenuItem2.TRACK_SETTINGS);
	public static final DisplayMode LARGE = new DisplayMode(MenuItem2.WAYPOINT_SETTINGS);
	public static final DisplayMode SMALL = new DisplayMode(MenuItem2.GPS_SETTINGS);
	public static final DisplayMode PLAIN = new DisplayMode(MenuItem2.SETTINGS_3D);
	public static final DisplayMode FROZEN_EXPERT = new DisplayMode(MenuItem2.DIRECTORY_SETTINGS)
			.freeze();
	public static final DisplayMode FROZEN_COLOR = new DisplayMode(MenuItem2.NMS_SETTINGS)
			.freeze();
	public static final DisplayMode MINIMAL = new DisplayMode(MenuItem2.SOUND);
	public static final DisplayMode FULL = new DisplayMode(MenuItem2.DISPLAY);
	public static final DisplayMode NONE = new DisplayMode(MenuItem2.STATUS_SETTINGS);
	private MenuItem2 kind;
	private boolean frozen;

	private DisplayMode(MenuItem2 kind) {
		this.kind = kind;
	}

	private DisplayMode freeze() {
		this.frozen = true;
		return this;
	}

	public TextStyle createExpertItem() {
		// The label and number are passed to TextStyle together with this mode as its family.
		return new TextStyle(this, "F\u00FCr Experten", 50);
	}

	public TextStyle createColorItem() {
		return new TextStyle(this, "Farben", 10);
	}

	public boolean isSelectedIn(MenuEntry popup) {
		return popup != null && popup.type != null
				&& popup.type.getFamily() == this;
	}

	public TextStyle createDefaultItem() {
		return new TextStyle(this, null, 1);
	}

	public MenuItem2 getKind() {
		return kind;
	}

	public boolean isFrozen() {
		return frozen;
	}
}
