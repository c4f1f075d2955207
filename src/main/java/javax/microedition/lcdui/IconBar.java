/*
 * Shows a horizontal, centered strip of icons, one for each ContentPanel child of a given layout,
 * like a page indicator. rebuild() clears the strip and loads each icon through the app handler.
 * The panel whose widget id equals the selected id gets the selected style, and all other panels
 * get the unselected style. Icon size and padding are fields read during each rebuild, so setters
 * take effect on the next rebuild.
 */
package javax.microedition.lcdui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.core.ImageSpec;
import app.ui2.ContentPanel;

import javax.microedition.midlet.MIDlet;

public class IconBar extends LinearLayout {
	private int iconSize = MIDlet.dpToPx(12);
	private int iconPadding = MIDlet.dpToPx(9);
	private BackgroundStyle selectedStyle = BackgroundStyle.PRESET_EMPTY_DARK_TEXT;
	private BackgroundStyle unselectedStyle = BackgroundStyle.PRESET_EMPTY_LIGHT_TEXT;

	public IconBar() {
		super(MIDlet.getContext());
		this.setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(0xfff3f3f3);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Rebuilding with null items leaves the bar empty, because the views are removed before the
	 * null check.
	 */
	public void rebuild(LinearLayout items, String selectedWidgetId) {
		removeAllViews();

		if (items == null) {
			return;
		}

		// The icon size is read once per rebuild, so setIconSize only affects later calls to rebuild().
		ImageSpec imageSpec = new ImageSpec(iconSize, iconSize,
				ImageSpec.BoxMode.NoBox);

		int count = items.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = items.getChildAt(i);
			// Children that are not ContentPanel get no icon, so the icon count can be lower than
			// the child count.
			if (!(child instanceof ContentPanel)) {
				continue;
			}

			ContentPanel panel = (ContentPanel) child;

			ImageView iconView = new ImageView(MIDlet.getContext());
			// Only horizontal padding is set, so the spacing between neighboring icons is twice
			// iconPadding.
			iconView.setPadding(iconPadding, 0, iconPadding, 0);

			String iconName = panel.getIconName();
			if (iconName == null) {
				// Panels without an icon name fall back to this generic icon.
				iconName = "pager_record.svg";
			}

			// the selected panel, or a lone panel, keeps the first style
			BackgroundStyle style = selectedStyle;
			// Widget ids are compared by value, so an equal String counts as selected.
			if (count != 1 && !TextUtils.equals(panel.getWidgetId(), selectedWidgetId)) {
				style = unselectedStyle;
			}
			Image img = AppBootstrap.getHandler().loadImage(imageSpec, style,
					iconName);
			// When loading fails, the empty ImageView is still added, so each panel keeps its slot
			// in the strip.
			if (img != null) {
				iconView.setImageBitmap(img.bitmap);
			}
			addView(iconView);
		}
	}

	public int getIconPadding() {
		return iconPadding;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconPadding(int iconPadding) {
		this.iconPadding = iconPadding;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}
}
