package app.core2;

import java.io.IOException;

/**
 * Line-oriented output target; toString exposes whatever it collected.
 */
public interface TextSink {
    public void setSource(String line) throws IOException;
    public String toString();
}
