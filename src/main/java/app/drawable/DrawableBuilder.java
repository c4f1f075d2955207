package app.drawable;

import android.graphics.drawable.Drawable;

/**
 * Finishes a drawable before it is handed to a view.
 */
public class DrawableBuilder {
	private Drawable drawable;

	public DrawableBuilder(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * Gives the drawable a state of its own, so a view changing it (state, level, alpha) does not
	 * change other users of the same resource.
	 */
	public DrawableBuilder prepare() {
		drawable = drawable.mutate();
		return this;
	}

	public Drawable build() {
		return drawable;
	}
}
