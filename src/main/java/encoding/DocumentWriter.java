package encoding;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a whole object as one document to a character stream.
 */
public interface DocumentWriter {

	void write(Object object, Writer writer) throws IOException;
}
