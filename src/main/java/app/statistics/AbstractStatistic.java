/*
 * Base statistic whose titles are fixed labels and whose suffix is kcal. Its description, name,
 * icon and divisor are read from RouteSettings.DEFAULT.activity on each call, so they follow that
 * object as it changes.
 */
package app.statistics;

import app.core.BackgroundStyle;
import app.core2.IconLoader;
import app.model.Activity2;
import app.model.RouteSettings;
import app.stats.StatValue;

import javax.microedition.lcdui.Image;

import shared.onyx.lang.StringTable;

import statistics.RouteSettingsRegistry;

public abstract class AbstractStatistic extends StatValue {

	protected AbstractStatistic(int typeKey, int divisor) {
		super(typeKey, "", "", 10, "", divisor);
		// typeKey is static, so each new instance overwrites the one value shared by all of them.
		AbstractStatistic.typeKey = typeKey;
	}
	
	private Activity2 units() {
		return RouteSettings.DEFAULT.activity;
	}
	
	/**
	 * Returns the activity's calories for index i truncated to int; track is not used.
	 */
	protected int valueAt(int i, RouteSettingsRegistry track) {
		return (int)units().caloriesFor(i);
	}
	
	@Override
	public String[] getTitles() {
		return new String[] { StringTable.activityLabel, StringTable.fitness, StringTable.genderLabel, StringTable.bodyWeight, StringTable.bodyHeight, StringTable.age, StringTable.unit };
	}
	
	@Override
	public String getSuffix() {
		return StringTable.kcal;
	}
	
	@Override
	public String getDescription() {
		return units().getTitle();
	}
	
	@Override
	public synchronized Image getDataItem() {
		return IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_DEFAULT, units().getIconFile());
	}
	
	@Override
	public String getName2() {
		return units().getLabel();
	}
	
	@Override
	public int getDivisor() {
		// The divisor passed to super is replaced here by the activity's intensity.
		return units().getIntensity();
	}

	public static int typeKey = -3000000;
}
