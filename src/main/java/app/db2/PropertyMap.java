/*
 * Holds a record's name/value pairs in a HashMap and exposes them as a PropertySource. The typed
 * put methods box primitives as Double, Integer or Long. equals, hashCode and toString all follow
 * the map's contents.
 */
package app.db2;

import java.util.HashMap;
import java.util.Set;

/**
 * A class that implements the PropertySource interface. It wraps an HashMap.
 */
public final class PropertyMap implements PropertySource {

    private HashMap<String, Object> map;

    public PropertyMap() {
        map = new HashMap<String, Object>(8);
    }

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with null. Other values go through
     * toString, so a byte[] yields its type-and-hash text rather than its bytes.
     */
    public String getString(String key) {
        Object o = map.get(key);
        return (o != null ? o.toString() : null);
    }

    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    /**
     * Two maps are equal when their entries match. byte[] values compare by reference, so equal
     * bytes held in separate arrays make the maps unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertyMap))
            return false;
        return map.equals(((PropertyMap) o).map);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putBytes(String key, byte[] value) {
        map.put(key, value);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public Set<String> keySet() {
        return map.keySet();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (String key : map.keySet()) {
            String value = getString(key);

            if (sb.length() > 0)
                sb.append(" ");
            sb.append(key + "=" + value);
        }

        return sb.toString();
    }
}
