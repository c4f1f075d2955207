/*
 * A statistics screen that shows the registry's kind-3 statistics under the track-recording title,
 * at preferred position 1.
 */
package statistics;

import app.core.AppLog;
import app.stats.StatRegistry;
import app.torlanor.TrackCommands;
import app.torlanor.TrackMenuType;
import app.torlanor.TrackTarget;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

public class RecordingStatisticsScreen extends StatisticsScreen
{	
	public RecordingStatisticsScreen(StatRegistry statisticsRegistry)
	{
		super(statisticsRegistry, 3, StringTable.trackRecording);
	}

	@Override
	public int getPreferredPosition()
	{
		return 1;
	}

	/**
	 * Opens the current-recording track menu for the application's last track; errors are logged,
	 * and true is returned in every case.
	 */
	@Override
	public boolean openMenu()
	{		
		try
		{
			TrackCommands.showMenu(AppContext.getApplication(), TrackMenuType.CurrentRecordingTrackMenu, new TrackTarget(AppContext.getApplication().getTrack().getLastTrack()));
		}
		catch (Exception e)
		{
			AppLog.logError("Execute operation failed!", e);
		}
		return true;
	}


}
