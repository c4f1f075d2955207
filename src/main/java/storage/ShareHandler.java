package storage;

import app.config.ConfigRunner;
import app.core.ValueConsumer;
import app.license.LicenseManager;
import app.maps.MapUrl;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import garlenix.urlhandlers.AddMapKeyHandler;
import garlenix.urlhandlers.BuyProductHandler;
import garlenix.urlhandlers.EnterLicenseHandler;
import garlenix.urlhandlers.GeoUrlHandler;
import garlenix.urlhandlers.MapFileUrlHandler;
import garlenix.urlhandlers.MapDownloadHandler;
import garlenix.urlhandlers.MapZipReceiver;
import garlenix.urlhandlers.UrlAction;
import garlenix.urlhandlers.UrlHandler;
import services.Services;
import shared.onyx.lang.StringTable;

/**
 * Dispatches the URLs and files handed to the app (a VIEW intent, a shared link) to the URL
 * handler that takes them: a ".config" file, a "geo:" link, a track file, a ZIP of maps, a
 * licence or map key link, a product
 * link, or a map download link. Follow-up URLs of a handler come back through {@link #handle}.
 */
public class ShareHandler implements UrlAction {

	private UrlHandler[] handlers;

	/**
	 * The handlers are created on the first URL, once the app and its licence manager exist. The
	 * specific "garlenix" links come before the map download handler, which takes all of them.
	 */
	private synchronized UrlHandler[] getHandlers() {
		if (handlers == null) {
			AppHost app = AppContext.getApplication();
			LicenseManager licenses = LicenseManager.getInstance();
			handlers = new UrlHandler[] {
					new ConfigRunner(app.getMapController()),
					new GeoUrlHandler(),
					new MapFileUrlHandler(),
					new MapZipReceiver(app, Services.getInstance().createArchiveExtractor()),
					new EnterLicenseHandler(licenses),
					new AddMapKeyHandler(app),
					new BuyProductHandler(licenses),
					new MapDownloadHandler(licenses)
			};
		}
		return handlers;
	}

	/**
	 * Passes the URL to the first handler that accepts it; a URL that no handler takes is reported
	 * to the callback.
	 */
	@Override
	public void handle(UrlAction self, MapUrl mapUrl, ValueConsumer<String> callback) throws Exception {
		for (UrlHandler handler : getHandlers()) {
			if (handler.accepts(mapUrl)) {
				handler.handle(self, mapUrl, callback);
				return;
			}
		}
		if (callback != null) {
			callback.apply(StringTable.error + ": " + mapUrl.getUrl());
		}
	}

	/**
	 * The dispatch of one URL as a task for a worker; a failure goes to the callback as a message.
	 */
	public Runnable createTask(final UrlAction self, final MapUrl mapUrl, final ValueConsumer<String> callback) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					handle(self, mapUrl, callback);
				} catch (Exception e) {
					app.core.AppLog.logErrorTrace("Handling " + mapUrl, e);
					if (callback != null) {
						callback.apply(StringTable.error + ": " + e.getMessage());
					}
				}
			}
		};
	}
}
