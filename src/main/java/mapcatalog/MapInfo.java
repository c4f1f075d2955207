package mapcatalog;

/**
 * What the catalog knows about a map beyond its entry: the message shown when the map is opened.
 */
public class MapInfo {
    private final String startupMessage;

    public MapInfo(String startupMessage) {
        this.startupMessage = startupMessage;
    }

    /**
     * @return the message template; its argument slot 0 takes the date of the map's data
     */
    public String getStartupMessage() {
        return startupMessage;
    }
}
