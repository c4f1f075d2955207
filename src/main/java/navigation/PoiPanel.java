/*
 * Shows a small info form for one navigation POI over the current screen, with the root point's
 * icon and a distance line. The distance item exists only after show, so updateDistance has no
 * effect before then, and close only dismisses a form that show has created.
 */
package navigation;

import app.core.BackgroundStyle;
import app.core.ImageSpec;
import app.core.ViewOptions;

import app.core2.IconLoader;

import app.ui.EntryGroup;
import app.ui.ItemEntry;

import app.navigation.NavFactory;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import app.ui3.AppController;

import resources.ResourceLoader;

public class PoiPanel {

	private StringItem distanceItem;

	private Form infoForm;

	private NavFactory poi;

	public PoiPanel(NavFactory aPoi) {
		this.poi = aPoi;
	}

	private static String formatDistance(double distance) {
		// Rounded to the nearest 10 metres.
		int dist = (int) (distance / 10 + 0.5) * 10;
		return dist + "m";
	}

	public NavFactory getPoi() {
		return this.poi;
	}

	public void close() {
		if (infoForm != null)
			infoForm.dismiss2();
	}

	public void show() {
		infoForm = new Form("Info");
		
		// The icon is square, three unit sizes on each side, and is loaded from the root point's
		// description.
		int iconSize = 3 * ResourceLoader.getUnitSize();
		Image icon = IconLoader.loadIcon(new ImageSpec(iconSize,iconSize, ImageSpec.BoxMode.NoBoxCenter),
				BackgroundStyle.PRESET_SMALL_GRADIENT_ALT,
				this.poi.getRootPoint().getDescription());

		ImageItem poiInfo = new ImageItem(null, icon, 0, "");
		StringItem titleItem = new StringItem(null, "");
		titleItem.scaleText(1);

		new EntryGroup(new ItemEntry[] {
				new ItemEntry(poiInfo, 30),
				new ItemEntry(titleItem, 60)
		}).attachTo(infoForm);
		
		distanceItem = new StringItem(null, "");
		infoForm.append(distanceItem);

		infoForm.showOver(AppController.getInstance().currentScreen, 10, new ViewOptions(ViewOptions.TransformMode.ShiftFromTop).setAnimated(true));
	}

	public void updateDistance(double distance) {
		if (this.distanceItem != null) {
			this.distanceItem.setText(formatDistance(distance));
		}
	}

}
