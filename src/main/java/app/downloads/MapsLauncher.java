/*
 * Scans the app's maps directory for incomplete downloads and opens ItemListScreen on the result.
 */
package app.downloads;

import app.core.AppLog;

import app.maps.IncompleteDownload;

import refresh.RefreshStarter;

import fendelor.apps.common.AppHost;

public final class MapsLauncher
{
	
	/**
	 * When silent is true, failures are swallowed without logging.
	 */
	public static void openIncompleteDownloads(AppHost app, boolean silent) 
	{
		try
		{
			String basePath = app.getDirectory("maps");
			RefreshStarter<IncompleteDownload> starter = 
				IncompleteDownload.scanAsync(basePath, 2);
			ItemListScreen selector = new ItemListScreen(app, starter);
			selector.showEffect(null);
		}
		catch(Exception e)
		{
			if(!silent)
			{
			   AppLog.logNotice(e.getMessage());
			}
		}
	}
}
