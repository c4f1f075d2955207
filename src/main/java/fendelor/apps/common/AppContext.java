/*
 * Gives static access to the running AppHost and a license-derived GPS flag. Helpers pass events
 * to the host's event registry, directly or queued as an immediate startup task, and build
 * Runnables that act on the track view.
 */
package fendelor.apps.common;

import app.core.ExecutorId;
import app.license.LicenseManager;
import fendelor.apps.navBrowser.NavBrowser;

/**
 * Der App-Context. Gibt Zugriff auf die laufende Applikation.
 */
public class AppContext {
    public static boolean gpsAvailable;
    public static AppHost application;

    public static void addListener(AppEventListener listener) {
	// Needs an application to be set; unlike fireEvent it has no null check.
	AppContext.application.getEventRegistry().register(listener);
    }

    public static void fireEvent(Event pevent, Object source) {
	if (AppContext.application == null) {
	    return;
	}
	AppContext.application.getEventRegistry().dispatch(pevent, source);
    }

    public static void post(final Event event, final Object source) {
	// The application is checked when the task runs, not when it is posted.
	NavBrowser.enqueueStartupTask(new Runnable() {
	    @Override
	    public void run() {
		AppContext.fireEvent(event, source);
	    }
	}, ExecutorId.IMMEDIATE);
    }

    public static final void noop() {
    }

    public static AppHost getApplication() {
	return AppContext.application;
    }

    public static Runnable createDeselectTask() {
	// Captures the current track view now, so an application must be set when this is called.
	final TrackView trackView = AppContext.getApplication().getTrackView();
	return new Runnable() {
	    @Override
	    public void run() {
		if (trackView != null) {
		    trackView.setSelected(false);
		}
	    }
	};
    }

    public static Runnable createRepaintTask() {
	final TrackView trackView = AppContext.getApplication().getTrackView();
	return new Runnable() {
	    @Override
	    public void run() {
		if (trackView != null) {
		    trackView.invalidate2();
		}
	    }
	};
    }

    public static boolean isNetAvailable() {
	// True without an application; otherwise true only when the Net setting exists.
	return application == null || application.getSetting("Net")!=null;
    }

    /**
     * Trial Status aufgrund der Lizenz updaten.
     */
    public static void updateFeatures(final boolean detailedChanges) {
	// Once gpsAvailable is true, the base license is not asked again.
	if (!gpsAvailable) {
	    gpsAvailable = LicenseManager.getInstance().hasBaseLicense();
	}
	// detailedChanges alone, or GPS availability, adds flag 7.
	if (detailedChanges || gpsAvailable) {
	    TrialTimer.addFlag(7);
	}
	if (!TrialTimer.hasFlag(16)) {
	    if (LicenseManager.getInstance().hasExtendedLicense() || gpsAvailable) {
		TrialTimer.addFlag(16);
	    }
	}
	if (!TrialTimer.hasFlag(8)) {
	    if (LicenseManager.getInstance().hasSecondaryLicense()) {
		TrialTimer.addFlag(8);
	    }
	}
    }

    /** Whether the open map is an overview map (zoom levels up to 7): nothing here reads it. */
    public static void setOverview(boolean overview) {
    }

    public static void clearApplication() {
	setApplication(null);
    }

    public static void setApplication(AppHost application) {
	// clearApplication passes null here, which skips the registry reset.
	AppContext.application = application;
	// A new application's event registry is reset on setting it.
	if (application != null && application.getEventRegistry() != null) {
	    application.getEventRegistry().reset();
	}
    }

}
