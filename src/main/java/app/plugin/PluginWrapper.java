/*
 * Tracks whether one plugin is loaded. The constructor loads it right away unless its license
 * requirement is missing, requestInit loads it later, and uninit unloads it. The initialized flag
 * keeps load and unload from repeating.
 */
package app.plugin;

import app.core.AppLog;

import app.license.LicenseManager;

import fendelor.apps.common.AppHost;

public class PluginWrapper implements InitializablePlugin {
	private Plugin plugin;

	private boolean initialized;

	private AppHost context;

	/**
	 * Registers this wrapper with the plugin's requirement. A failed load is logged and leaves the
	 * plugin unloaded, so requestInit can load it later.
	 */
	public PluginWrapper(AppHost app, Plugin plugin) {
		try {
			this.context = app;
			this.plugin = plugin;
			boolean hasRequirement;
			if (plugin.getRequirement() != null) {
				plugin.getRequirement().addItem(this);
				hasRequirement = LicenseManager.getInstance().hasLicenseForContent(plugin.getRequirement());
			} else {
				hasRequirement = true;
			}
			if (hasRequirement) {
				plugin.load(app);
				this.initialized = true;
			}
		} catch (Exception e) {
			AppLog.logError("Fehler beim Initialisieren des Plugins \"" + plugin.getName() + "\"\nPlugin wurde deaktiviert!", e);
		}
	}

	@Override
	public void requestInit() {
		try {
			if (this.initialized) {
				AppLog.logErrorLine("#Plugin " + getName() + ": requestInitPlugin() - already initialized.");
				return;
			}
			// A failed load leaves initialized false, so another call retries.
			this.plugin.load(this.context);
			this.initialized = true;
		} catch (Exception e) {
			AppLog.logErrorTrace("#Plugin " + getName() + ": requestInitPlugin()", e);
		}
	}

	/**
	 * initialized is cleared, so calling this again does not unload again and requestInit can reload.
	 */
	public void uninit() {
		if (this.initialized) {
			try {
				// Unload failures are logged, and the flag is still cleared.
				this.plugin.unload(this.context);
			} catch (Exception e) {
				AppLog.logErrorTrace("#Plugin " + getName() + ": uninit() failed!", e);
			}
			this.initialized = false;
		}
	}

	@Override
	public String getName() {
		return this.plugin.getName();
	}
}
