package statistics;

import app.core.ObjectList;
import app.stats.StatRegistry;
import app.stats.StatValue;
import app.stats.ValueObserver;
import app.ui.grid.ItemGridScreen;
import app.ui3.AppController;

/**
 * Shows the supported statistics of one kind as grid items and rebuilds them on the UI thread when
 * the registry reports change kind 1.
 */
public class StatisticsScreen extends ItemGridScreen implements ValueObserver, Runnable
{
	private ObjectList<StatisticItem> statisticItems;
	private int kind;
	private StatRegistry registry;

	public StatisticsScreen(StatRegistry registry, int kind, String title)
	{
		super(title);
		this.kind = kind;
		this.registry = registry;
		layoutItems();
		registry.addObserver(this);
	}

	@Override
	public void layoutItems()
	{
		ObjectList<StatValue> statistics = registry.getStatistics(kind);

		// Old items are detached first so their statistics stop notifying items no longer shown.
		detachItems();
		clearItems();
		
		ObjectList<StatisticItem> temp = new ObjectList<StatisticItem>();
		for (StatValue statistic : statistics)
		{
			if (statistic.isSupported())
			{
				StatisticItem currentItem = new StatisticItem(statistic, this);
				temp.add((StatisticItem) currentItem);
				addItem(currentItem);
			}
		}
		statisticItems = temp;
		layoutGrid();
	}

	public void layoutGrid()
	{
		// Rebuilds only the grid arrangement, keeping the current items.
		super.layoutItems();
	}

	public void detachItems()
	{
		if (statisticItems != null)
		{
			for (StatisticItem item : statisticItems)
				item.detach();
		}
	}

	@Override
	public String getIconName()
	{
		return "pager_statistics.svg";
	}

	@Override
	public void onChanged(int kind)
	{
		if (1 == kind)
		{
			AppController.runOnUi(this);
		}
	}

	public void run()
	{
		layoutItems();
	}
}
