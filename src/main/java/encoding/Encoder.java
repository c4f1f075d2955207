package encoding;

import java.io.IOException;

import app.encoding.ObjectEncoder;

/**
 * Writes the fields of one value of type T into an object context.
 */
public interface Encoder<T> {

	void encode(T value, ObjectEncoder context) throws IOException;
}
