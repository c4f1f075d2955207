package encoding;

import java.io.IOException;

/**
 * Receives a single primitive value; each call returns the writer so that calls can be chained.
 */
public interface ValueWriter {

	ValueWriter writeString(String value) throws IOException;

	ValueWriter writeBoolean(boolean value) throws IOException;
}
