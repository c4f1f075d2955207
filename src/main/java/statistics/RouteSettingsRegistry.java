/*
 * Keeps RouteSettings.DEFAULT in step with user settings and caches one PositionSink per route
 * settings value. getInstance lazily creates a single registry and calls register. register adds
 * each setting with a menu entry and this object as callback, then calls onValue so the stored
 * value takes effect at once. Every onValue call updates one field of DEFAULT, empties the cache
 * and resets the calorie statistic. As a result, sinkFor builds new trackers from the changed
 * settings on its next call.
 */
package statistics;

import app.core.ArrayValueOptions;
import app.core.MenuEntry;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.TextStyle;
import app.core2.AppRoot;
import app.model.Activity2;
import app.model.Gender;
import app.model.RouteSettings;
import app.model.Speed;
import app.model.Terrain;
import app.pace.TrackerFactory;
import app.stats.StatManager;
import app.stats.StatValue;
import app.statistics.CalorieStatistic;
import app.track3.PositionSink;

import java.util.HashMap;

import shared.onyx.lang.StringTable;

public class RouteSettingsRegistry implements StringCallback
{
	public static String activityKey = StringTable.activityLabel;
	private final HashMap<RouteSettings, PositionSink> routeCache;
	/**
	 * Volatile so that the unlocked read in getInstance sees an instance assigned under the lock
	 * by another thread.
	 */
	private static volatile RouteSettingsRegistry instance = null;

	public static RouteSettingsRegistry getInstance()
	{
		// Double-checked locking: only the first caller to find no instance creates and registers
		// one, and later callers skip the lock.
		if (instance == null)
		{
			synchronized (RouteSettingsRegistry.class)
			{
				if (instance == null)
				{
					instance = new RouteSettingsRegistry();
					instance.register();
				}
			}
		}
		return instance;
	}

	/**
	 * Drops the instance, so the next getInstance registers the properties again.
	 */
	public static void reset()
	{
		instance = null;
	}

	public RouteSettingsRegistry()
	{
		routeCache = new HashMap<RouteSettings, PositionSink> ();
	}

	/**
	 * Clears the calorie statistic and refreshes its observer and the manager, so values computed
	 * under the old settings are not shown; does nothing when no statistic sits at
	 * CalorieStatistic.instanceIndex.
	 */
	private void resetCalorieStatistic()
	{
		StatValue calorieStatistic = StatManager.getInstance().getStatistic(CalorieStatistic.instanceIndex);
		if (calorieStatistic != null)
		{
			calorieStatistic.reset();
			calorieStatistic.refreshObserver();
			StatManager.getInstance().refresh();
		}
	}

    @Override
    public void onValue(String key)
    {
    	try
    	{
    		int value = AppRoot.getInstance().getInt(key);
            if (key.equals(RouteSettingsRegistry.activityKey))
                RouteSettings.DEFAULT.terrain = Terrain.fromId(value);
            else if (key.equals(StringTable.bodyWeight))
                RouteSettings.DEFAULT.difficulty = value;
            else if (key.equals(StringTable.fitness))
                RouteSettings.DEFAULT.speed = Speed.fromId(value);
            else if (key.equals(StringTable.genderLabel))
                RouteSettings.DEFAULT.gender = Gender.fromId(value);
            else if (key.equals(StringTable.unit))
            	RouteSettings.DEFAULT.activity = Activity2.fromId(value);
            routeCache.clear();
            resetCalorieStatistic();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

	/**
	 * Looks up a sink for DEFAULT with the given terrain and creates one through TrackerFactory on
	 * a miss. Since RouteSettings is the HashMap key, hits depend on its equals and hashCode.
	 */
	public PositionSink sinkFor(Terrain terrain)
	{
		RouteSettings requested = RouteSettings.DEFAULT.withTerrain(terrain);
		PositionSink ps = routeCache.get(requested);
		if (ps == null)
		{
			ps = TrackerFactory.create(requested);
			routeCache.put(requested, ps);
		}		
		return ps;
	}

	/**
	 * Each setting is added with its default value and option list, then onValue applies its
	 * current value. bodyHeight and age get no onValue call, and onValue has no branch for them.
	 * An exception stops the remaining additions and is only printed.
	 */
	public void register()
    {
    	try
    	{
    		AppRoot.getInstance().addWithCallback(activityKey, String.valueOf(Terrain.HIKE), new MenuEntry(TextStyle.PRESET_S, 3, 3, StringTable.activityLabel, StringTable.activityDescAlt, new ArrayValueOptions(Terrain.names()), this));
    		onValue(activityKey);
    		AppRoot.getInstance().addWithCallback(StringTable.fitness, String.valueOf(Speed.NORMAL), new MenuEntry(TextStyle.PRESET_S, 3, 2, StringTable.fitness, StringTable.fitnessDesc, new ArrayValueOptions(Speed.names()), this));
    		onValue(StringTable.fitness);
    		AppRoot.getInstance().addWithCallback(StringTable.genderLabel, String.valueOf(Gender.MALE.getId()), new MenuEntry(TextStyle.PRESET_S, 3, 2, StringTable.genderLabel, StringTable.genderDescAlt, new ArrayValueOptions(Gender.names()), this));
    		onValue(StringTable.genderLabel);
    		// Body weight is offered from 10 to 180 kg in steps of 1, defaulting to 75.
    		AppRoot.getInstance().addWithCallback(StringTable.bodyWeight, "75", new MenuEntry(TextStyle.PRESET_S, 3, 2, StringTable.bodyWeight, StringTable.bodyWeightDesc, RangeValueOptions.of(10, 180, 1).withUnit("kg"), this));
    		onValue(StringTable.bodyWeight);
    		AppRoot.getInstance().addWithCallback(StringTable.bodyHeight, "180", new MenuEntry(TextStyle.PRESET_S, 3, 2, StringTable.bodyHeight, StringTable.bodyHeightDesc, RangeValueOptions.of(100, 230, 1).withUnit("cm"), this));
    		AppRoot.getInstance().addWithCallback(StringTable.age, "25", new MenuEntry(TextStyle.PRESET_S, 3, 2, StringTable.age, StringTable.ageDesc, RangeValueOptions.of(5, 100, 1).withUnit(shared.onyx.langjava.StringTable.years), this));
    		AppRoot.getInstance().addWithCallback(StringTable.unit, String.valueOf(Activity2.STATISTIC.getId()), new MenuEntry(TextStyle.PRESET_S, 3, 2, StringTable.unit, StringTable.unitDesc, new ArrayValueOptions(Activity2.names()), this));
    		onValue(StringTable.unit);    		
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void clearCache()
    {
    	routeCache.clear();
    }
}
