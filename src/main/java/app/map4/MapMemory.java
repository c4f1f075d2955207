package app.map4;

import settings.AppSettings;

/**
 * Memory the map tiles may use, in bytes. It is read from the device when the class is loaded
 * (see {@link AppSettings#getCacheBytes()}); the platform context hands it to the map code.
 */
public final class MapMemory {

    /** Bytes the map tiles may use. */
    public static int limit = AppSettings.instance.getCacheBytes();

    private MapMemory() {
    }

    /**
     * Reads the limit from the device again, so a new instance of the app starts with the
     * memory the device gives it now.
     */
    public static void reset() {
        limit = AppSettings.instance.getCacheBytes();
    }
}
