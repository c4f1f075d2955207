package app.db2;

import java.util.Set;

/**
 * This interface represents a collection of name/value pairs. The name is a
 * string and the value can be a string, double, int, byte[] or some other
 * type (i.e. the interface is not type-specific).
 * <p/>
 * It can be used to pass the result of a database query and as a container for
 * the data of a new record.
 */
public interface PropertySource {

    /**
     * Returns null when the key is absent.
     */
    public Object get(String key);

    public Set<String> keySet();

    public int size();
}
