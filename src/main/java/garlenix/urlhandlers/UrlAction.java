package garlenix.urlhandlers;

import app.core.ValueConsumer;
import app.maps.MapUrl;

/**
 * The URL dispatcher handed to every UrlHandler: follow-up URLs (a map unpacked from a ZIP, the
 * steps of a ".config" file, a finished download) are passed back through it, with the dispatcher
 * itself as the first argument so that it reaches the next handler as well.
 */
public interface UrlAction {

  void handle( UrlAction self, MapUrl mapUrl, ValueConsumer<String> callback ) throws Exception;
}
