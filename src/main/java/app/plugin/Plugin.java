package app.plugin;

import app.license.ContentLicense;

import fendelor.apps.common.AppHost;

public interface Plugin {
	String getName();

	/**
	 * May return null; the plugin then loads with no license check.
	 */
	ContentLicense getRequirement();

	/**
	 * Kann eine Exception werfen, wenn die Initialisierung fehlschlägt
	 * 
	 * @param app
	 * @throws Exception
	 */
	void load(AppHost app) throws Exception;

	/**
	 * Wird nur nach erfolgreichem load aufgerufen
	 * @param app
	 */
	void unload(AppHost app);
}
