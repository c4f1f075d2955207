/*
 * Declares a chainable encoder that writes long or object values under a field descriptor.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoder {
   ObjectEncoder encodeLong(FieldDescriptor field, long value) throws IOException;

   ObjectEncoder encodeObject(FieldDescriptor field, Object value) throws IOException;
}
