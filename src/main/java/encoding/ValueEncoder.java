package encoding;

import java.io.IOException;

/**
 * Writes a value of type T as one primitive value instead of an object.
 */
public interface ValueEncoder<T> {

	void encode(T value, ValueWriter writer) throws IOException;
}
