/*
 * Keeps the app's plugins in a lazily created singleton. initPlugins wraps a fixed list of eight
 * plugins in PluginWrapper, and each wrapper loads its plugin when it is created. shutdown unloads
 * every wrapper and drops the instance, so the next getInstance starts empty.
 */
package app.plugin;

import app.core.AppLog;
import app.core.ObjectList;

import app.ftpserver.FileSyncFtpPlugin;

import app.login.FileSyncHandler;

import app.overlay.OverlayMenu;

import app.tracksearch.TrackSearchPlugin;

import app.waypoints.WaypointsPlugin;

import app.history2.HistoryPlugin;

import gcplugin.GcPlugin;

import icplugin.IcPlugin;

import fendelor.apps.common.AppHost;

public class PluginManager {
	private ObjectList<PluginWrapper> plugins = new ObjectList<PluginWrapper>();

	private static PluginManager instance;

	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	public static void shutdown() {
		if(instance == null) {
			return;
		}
		
		instance.uninitAll();
		instance = null;
	}

	private void addPlugin(AppHost app, Plugin p) {
		this.plugins.add(new PluginWrapper(app, p));
	}

	private void uninitAll() {
		for (PluginWrapper wrapper : this.plugins) {
			wrapper.uninit();
		}

		this.plugins = new ObjectList<PluginWrapper>();

	}

	/**
	 * Each call appends new wrappers without clearing earlier ones. An exception from a plugin's
	 * constructor skips the plugins after it, while load failures are caught inside PluginWrapper.
	 */
	public void initPlugins(AppHost app) {
		try {

			addPlugin(app, new GcPlugin());
			
			addPlugin(app, new TrackSearchPlugin());

			addPlugin(app, new WaypointsPlugin());

			addPlugin(app, new FileSyncFtpPlugin());

			addPlugin(app, new FileSyncHandler());

			addPlugin(app, new HistoryPlugin());

			addPlugin(app, new OverlayMenu());

			addPlugin(app, new IcPlugin());

		} catch (Exception e) {
			AppLog.logErrorTrace("PluginManager.init failed!", e);
		}
	}
}
