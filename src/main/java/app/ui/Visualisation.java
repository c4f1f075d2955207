/*
 * Named visual modes compared by the identity of their root. Two shared singletons carry extra
 * data: an overlay shift and widget flags. withFlags derives a child whose parent is the root. A
 * derived instance counts as the same mode as its root in isSameAs, and prints as the root's text
 * followed by its flags.
 */
package app.ui;

import app.core.ViewOptions;

public class Visualisation {
	protected int flags;

	protected Visualisation parent;

	/**
	 * NONE is null, so callers must handle a null mode; isSameAs(NONE) returns false.
	 */
	public static final Visualisation NONE = null;

	public static class TransparentOverlay extends Visualisation {
		private ViewOptions shift;

		public TransparentOverlay() {
			super("TransparentOverlay");
			shift = new ViewOptions(ViewOptions.TransformMode.ShiftFromTop);
		}


		public ViewOptions getShift() {
			return shift;
		}
	}

	public static class DisplayAsWidget extends Visualisation {
		public DisplayAsWidget() {
			super("DisplayAsWidget");
		}

		public int getFlags() {
			return flags;
		}
	}

	public static final TransparentOverlay TRANSPARENT_OVERLAY = new TransparentOverlay();
	public static final DisplayAsWidget DISPLAY_AS_WIDGET = new DisplayAsWidget();

	private String name;

	private Visualisation(String name) {
		this.name = name;
	}

	/**
	 * withFlags always links to the root, so the chain is one level deep and returning the parent
	 * is enough.
	 */
	private Visualisation getRoot() {
		if (parent != null) {
			return parent;
		}
		return this;
	}

	/**
	 * Example: DISPLAY_AS_WIDGET.withFlags(4).isSameAs(DISPLAY_AS_WIDGET) is true, because both
	 * have the singleton as root.
	 */
	public boolean isSameAs(Visualisation other) {
		if (other == null) {
			return false;
		}
		if (getRoot() == other.getRoot()) {
			return true;
		}
		return false;
	}

	public Visualisation withFlags(int flags) {
		// Zero flags returns this, so no new instance is created.
		if (flags == 0) {
			return this;
		}
		// The derived instance is a plain Visualisation, so instanceof checks for
		// TransparentOverlay or DisplayAsWidget fail on it.
		Visualisation that = new Visualisation(null);
		that.parent = getRoot();
		that.flags = flags;
		return that;
	}

	@Override
	public String toString() {
		if (parent != null) {
			return parent.toString() + "#Flags: " + flags;
		}
		return "#visualisation: " + name;
	}
}
