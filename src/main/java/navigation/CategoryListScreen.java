/*
 * Shows the registered navigation points as one choice field inside an expandable group,
 * preselecting the factory's root point when a factory was given. The field is only created when
 * the group is attached to a form, so getSelectedCategory returns null before that. Subclasses
 * learn of selection changes by overriding onCategoryChanged, which receives the old and new
 * values.
 */
package navigation;

import app.core.Converter;
import app.core.ObjectList;
import app.core.BackgroundStyle;
import app.core.ImageSpec;

import app.core2.IconLoader;

import app.ui.ExpandableGroup;
import app.ui.ChoiceField;

import app.navigation.NavFactory;
import app.navigation.NavPoint;

import app.directions.Directions;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import shared.onyx.lang.StringTable;

import settings.AppSettings;

public class CategoryListScreen extends ExpandableGroup {

	private ChoiceField categoryList;

	private NavPoint initialCategory;

	public CategoryListScreen(NavFactory factory) {
		super(StringTable.navigationInfo, new Item[0]);
		if (factory != null)
			initialCategory = factory.getRootPoint();
	}

	private void buildList() {
		ObjectList<NavPoint> points = NavPoint.getRegistry();

		final ImageSpec spec = AppSettings.instance.getTheme().boxSmall;
		// The three converters cast each choice value back to NavPoint for its title, icon and
		// subtitle; the icon is loaded from the description using the theme's small box spec.
		Converter<Object, String> convTitle = new Converter<Object, String>() {
			@Override
			public String convert(Object input) {
				return ((NavPoint)input).getTitle();
			}
		};
		Converter<Object, Image> convIcon = new Converter<Object, Image>() {
			@Override
			public Image convert(Object input) {
				return IconLoader.loadIcon(spec, BackgroundStyle.PRESET_SMALL_GRADIENT_ALT, ((NavPoint)input).getDescription());
			}
		};
		Converter<Object, String> convDesc = new Converter<Object, String>() {
			@Override
			public String convert(Object input) {
				return ((NavPoint)input).getSubtitle();
			}
		};

		categoryList = new ChoiceField(StringTable.navigationType, new ObjectList<Object>(points.toArray()), convTitle, convIcon, convDesc) {
			@Override
			protected void onChanged(Object oldValue) {
				onCategoryChanged((NavPoint)oldValue, (NavPoint)getValue());
			}
		};
		this.append(categoryList.getDisplay());
		if (initialCategory != null) {
			categoryList.setValue(initialCategory);
		}
	}

	@Override
	public void attachTo(Form screen) {
		super.attachTo(screen);
		buildList();
	}

	/**
	 * Directions.none counts the same as no choice, so null is returned for both.
	 */
	public NavPoint getSelectedCategory() {
		NavPoint selectedType = null;
		if (categoryList != null) {
			selectedType = (NavPoint)this.categoryList.getValue();
			if (selectedType == Directions.none)
				selectedType = null;
		}
		return selectedType;
	}

	protected void onCategoryChanged(NavPoint oldValue, NavPoint value) { }

	/**
	 * Both this and setSelectedCategory dereference categoryList, so they require attachTo to have
	 * run first.
	 */
	public void setEditable(boolean value) {
		categoryList.setExpanded(value);
	}

	public void setSelectedCategory(NavPoint value) {
		categoryList.setValue(value);
	}

}
