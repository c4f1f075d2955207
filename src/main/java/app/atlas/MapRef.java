package app.atlas;

/**
 * A related map in {@link MapDescriptor2#variants}: the key (nickname) of the map and its scale text,
 * such as "25" for a 1:25000 map.
 */
public class MapRef {

    public String key;
    public String scale;

    public MapRef(String mapName, String scale) {
        key = mapName;
        this.scale = scale;
    }

    /**
     * @return whether a scale text is known
     */
    public boolean hasScale() {
        return scale != null && scale.length() > 0;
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
            && (scale == null ? other.scale == null : scale.equals(other.scale));
    }

    @Override
    public int hashCode() {
        return (key != null ? key.hashCode() : 0) ^ (scale != null ? scale.hashCode() : 0);
    }
}
