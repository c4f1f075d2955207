package app.atlas;

/**
 * A related map in {@link MapDescriptor2#variants}: the key (nickname) of the map and its scale text,
 * such as "25" for a 1:25000 map.
 */
public class MapRef {

    public String key;
    public String path;

    public MapRef(String mapName, String scale) {
        key = mapName;
        path = scale;
    }

    /**
     * @return whether a scale text is known
     */
    public boolean hasPath() {
        return path != null && path.length() > 0;
    }

    /**
     * Two entries are equal when key and scale are equal, so a map is listed only once.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MapRef)) {
            return false;
        }
        MapRef other = (MapRef) obj;
        return (key == null ? other.key == null : key.equals(other.key))
            && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return (key != null ? key.hashCode() : 0) ^ (path != null ? path.hashCode() : 0);
    }
}
