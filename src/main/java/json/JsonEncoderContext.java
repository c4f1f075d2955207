package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import app.encoding.FieldDescriptor;
import app.encoding.ObjectEncoder;
import encoding.Encoder;
import encoding.ValueEncoder;
import encoding.ValueWriter;

/**
 * Writes one value as JSON for JsonEncoder: null, numbers, byte arrays (Base64), arrays,
 * collections and maps directly; any other object through the encoder registered for its exact
 * class, then the value encoder registered for it, then its enum name, else the fallback encoder.
 */
final class JsonEncoderContext implements ObjectEncoder, ValueWriter {

	private final JsonWriter jsonWriter;
	private final Map<Class<?>, Encoder<?>> encoders;
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
	private final Encoder<Object> fallbackEncoder;

	JsonEncoderContext(Writer writer, Map<Class<?>, Encoder<?>> encoders, Map<Class<?>, ValueEncoder<?>> valueEncoders,
			Encoder<Object> fallbackEncoder, boolean prettyPrint) {
		this.jsonWriter = new JsonWriter(writer);
		if (prettyPrint) {
			jsonWriter.setIndent("  ");
		}
		this.encoders = encoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
	}

	@Override
	public ObjectEncoder encodeLong(FieldDescriptor field, long value) throws IOException {
		jsonWriter.name(field.getName());
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ObjectEncoder encodeObject(FieldDescriptor field, Object value) throws IOException {
		jsonWriter.name(field.getName());
		return encode(value, false);
	}

	@Override
	public ValueWriter writeString(String value) throws IOException {
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueWriter writeBoolean(boolean value) throws IOException {
		jsonWriter.value(value);
		return this;
	}

	/**
	 * @param value  the value to write
	 * @param inline true writes the fields of an encoder-handled object into the JSON object that
	 *               is already open instead of a new nested one
	 */
	@SuppressWarnings("unchecked")
	JsonEncoderContext encode(Object value, boolean inline) throws IOException {
		if (value == null) {
			jsonWriter.nullValue();
			return this;
		}
		if (value instanceof Number) {
			jsonWriter.value((Number) value);
			return this;
		}
		if (value instanceof byte[]) {
			jsonWriter.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
			return this;
		}
		if (value.getClass().isArray()) {
			jsonWriter.beginArray();
			for (int i = 0, n = Array.getLength(value); i < n; i++) {
				encode(Array.get(value, i), false);
			}
			jsonWriter.endArray();
			return this;
		}
		if (value instanceof Collection) {
			jsonWriter.beginArray();
			for (Object element : (Collection<?>) value) {
				encode(element, false);
			}
			jsonWriter.endArray();
			return this;
		}
		if (value instanceof Map) {
			jsonWriter.beginObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// JSON names are strings; other keys are written in their string form.
				jsonWriter.name(String.valueOf(entry.getKey()));
				encode(entry.getValue(), false);
			}
			jsonWriter.endObject();
			return this;
		}
		Encoder<Object> encoder = (Encoder<Object>) encoders.get(value.getClass());
		if (encoder != null) {
			return encodeFields(encoder, value, inline);
		}
		ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(value.getClass());
		if (valueEncoder != null) {
			valueEncoder.encode(value, this);
			return this;
		}
		if (value instanceof Enum) {
			jsonWriter.value(((Enum<?>) value).name());
			return this;
		}
		return encodeFields(fallbackEncoder, value, inline);
	}

	private JsonEncoderContext encodeFields(Encoder<Object> encoder, Object value, boolean inline) throws IOException {
		if (!inline) {
			jsonWriter.beginObject();
		}
		encoder.encode(value, this);
		if (!inline) {
			jsonWriter.endObject();
		}
		return this;
	}

	void flush() throws IOException {
		jsonWriter.flush();
	}
}
