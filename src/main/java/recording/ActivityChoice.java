/*
 * Provides a collapsed choice field whose options are Terrain values, each shown with its label
 * and a small scaled icon taken from the terrain's icon file.
 */
package recording;

import app.core.CollectionUtils;
import app.core.Converter;
import app.core.BackgroundStyle;
import app.core.ImageSpec;
import app.core2.IconLoader;
import app.model.Terrain;
import app.ui.ChoiceField;

import javax.microedition.lcdui.Image;

import shared.onyx.lang.StringTable;

public class ActivityChoice extends ChoiceField {
	/**
	 * Shared by all instances. Each option is cast to Terrain, which holds because the constructor
	 * passes only Terrain.values.
	 */
	private static Converter<Object, String> labelConverter = new Converter<Object, String>() {			
		@Override
		public String convert(Object activity) {
			return ((Terrain)activity).getLabel();
		}			
	};
	/**
	 * Loads each option's icon through IconLoader, using the small box theme with the
	 * ImageSpec.Scale(true, 10) scaling and the table background preset.
	 */
	private static Converter<Object, Image> iconConverter = new Converter<Object, Image>() {			
		@Override
		public Image convert(Object activity) {
			return IconLoader.loadIcon(IconLoader.theme.boxSmall.withScale(new ImageSpec.Scale(true, 10)), BackgroundStyle.PRESET_TABLE_THEME, ((Terrain)activity).getIconFile());
		}
	};
	
	public ActivityChoice(boolean filtered) {
		// The filtered flag goes straight to Terrain.values and decides which activities are
		// offered.
		super(StringTable.activityLabel, CollectionUtils.toList(Terrain.values(filtered)), labelConverter, iconConverter);
		setExpanded(false);
		getRoot().applyLargeStyle();
		getRoot().e(-1);
		getRoot().setColor(0xFFFFCC00);
	}

	public Terrain getActivity() {
		return (Terrain)getValue();
	}
}
