package app.core2;

import java.io.IOException;

/**
 * An object that ObjectSerializer stores as its class name and toString, and restores through
 * setSource with that text.
 */
public interface StringSerializable {
    public void setSource(String text) throws IOException;
    public String toString();
}
