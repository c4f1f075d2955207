package garlenix.urlhandlers;

import app.core.ValueConsumer;
import app.maps.MapUrl;

/**
 * Handles one kind of URL (a map download, a licence key, a ".config" file ...). The dispatcher
 * asks each handler whether it accepts a URL and hands accepted ones to handle.
 */
public interface UrlHandler {

  /**
   * Handles the URL. The linker is the dispatcher, through which follow-up URLs are passed on;
   * messages for the user go to the callback, which may be null.
   */
  void handle( UrlAction linker, MapUrl mapUrl, ValueConsumer<String> callback ) throws Exception;

  /**
   * Returns true when this handler takes the URL.
   */
  boolean accepts( MapUrl mapUrl );
}
