/*
 * A statistics screen for the registry's kind-4 statistics, under the open-current-track title.
 */
package statistics;

import app.core.AppLog;
import app.stats.StatRegistry;
import app.torlanor.TrackCommands;
import app.torlanor.TrackMenuType;
import app.torlanor.TrackTarget;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

public class TrackStatisticsScreen extends StatisticsScreen
{	
	public TrackStatisticsScreen(StatRegistry statisticsRegistry)
	{
		super(statisticsRegistry, 4, StringTable.trackOpenCurrent);
	}

	/**
	 * Opens the current-track menu for the application's first track; errors are logged, and true
	 * is returned regardless.
	 */
	@Override
	public boolean openMenu()
	{		
		try
		{
			TrackCommands.showMenu(AppContext.getApplication(), TrackMenuType.CurrentTrackMenu, new TrackTarget(AppContext.getApplication().getTrack().getFirstTrack()));
		}
		catch (Exception e)
		{
			AppLog.logError("Execute operation failed!", e);
		}
		return true;
	}
}
