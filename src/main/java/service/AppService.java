package service;

/**
 * The application's services beyond the facade members of fendelor.apps.common.AppHost: the
 * storage directories and the map screen.
 */
public interface AppService {
    /**
     * Full path of a directory inside the storage base directory, for example "maps", "tracks",
     * "temp" or "app".
     */
    String getDirectory(String name);

    /**
     * Brings the map screen to the front, switching back to the 2D map when another view is
     * current.
     */
    void showMap();
}
