/*
 * Keeps a per-instance registry that maps each class to either a structural encoder or a value
 * encoder, plus an object fallback and a pretty-print flag. createWriter gives these to a new
 * JsonEncoderContext on every write, which encodes the root object and is then flushed. String,
 * Boolean and Date start with value encoders, and a Date is written as a UTC timestamp string.
 */
package json;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoding.DocumentWriter;
import encoding.Encoder;
import encoding.EncodingException;
import app.encoding.ObjectEncoder;
import encoding.ValueEncoder;
import encoding.ValueWriter;

import config.Configurable;
import config.Configurator;

public final class JsonEncoder implements Configurable<JsonEncoder>  {

	/**
	 * Initial objectEncoder. Calling it throws EncodingException naming the value's class.
	 */
	private static final Encoder<Object> fallbackEncoder = JsonEncoder::noEncoderFound;
	private static final ValueEncoder<String> stringEncoder = JsonEncoder::writeString;
	private static final ValueEncoder<Boolean> booleanEncoder = JsonEncoder::writeBoolean;
	private static final DateSerializer dateEncoder = new DateSerializer();

	private final Map<Class<?>, Encoder<?>> encoders = new HashMap<>();
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

	private Encoder<Object> objectEncoder = fallbackEncoder;
	private boolean prettyPrint = false;

	public JsonEncoder() {
		registerValueEncoder(String.class, stringEncoder);
		registerValueEncoder(Boolean.class, booleanEncoder);
		registerValueEncoder(Date.class, dateEncoder);
	}

	private static void noEncoderFound(Object value, ObjectEncoder writer) {
		throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
	}

	private static void writeString(String value, ValueWriter writer) throws IOException {
		writer.writeString(value);
	}

	private static void writeBoolean(Boolean value, ValueWriter writer) throws IOException {
		writer.writeBoolean(value);
	}

	public DocumentWriter createWriter() {
		return new DocumentWriter() {

			@Override
			public void write(Object object, Writer writer) throws IOException {
				// A fresh context is built per call, so no state carries from one write to the
				// next. Fields are read at write time, so later register or setPrettyPrint calls
				// also affect writers that already exist.
				var delegate = new JsonEncoderContext(writer, encoders, valueEncoders, objectEncoder, prettyPrint);
				delegate.encode(object, false);
				delegate.flush();
			}
		};
	}

	public JsonEncoder configure(Configurator configurator) {
		configurator.configure(this);
		return this;
	}

	public JsonEncoder setPrettyPrint(boolean usePrettyPrint) {
		prettyPrint = usePrettyPrint;
		return this;
	}

	@Override
	public <T> JsonEncoder register(Class<T> forClass, Encoder<? super T> encoder) {
		// Removing the entry from the other map keeps each class in at most one map, so the latest
		// registration of either kind wins.
		encoders.put(forClass, encoder);
		valueEncoders.remove(forClass);
		return this;
	}

	public <T> JsonEncoder registerValueEncoder(Class<T> forClass, ValueEncoder<? super T> encoder) {
		// Mirrors register: a class with a value encoder loses any structural encoder it had.
		valueEncoders.put(forClass, encoder);
		encoders.remove(forClass);
		return this;
	}

	/**
	 * Raw ValueEncoder, so encode receives Object and casts it; a non-Date value fails with
	 * ClassCastException.
	 */
	private static final class DateSerializer implements ValueEncoder {

		/**
		 * SimpleDateFormat is not thread-safe, so this shared instance is only used inside the
		 * synchronized block in writeDate. The UTC zone set below makes the literal Z in the
		 * pattern accurate.
		 */
		private static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		static {
			isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void encode(Object value, ValueWriter writer) throws IOException {
			writeDate((Date) value, (ValueWriter) writer);
		}

		public void writeDate(Date value, ValueWriter writer) throws IOException{
			String formatted;
			synchronized (isoFormat) {
				formatted = isoFormat.format(value);
			}
			writer.writeString(formatted);
		}
	}

}
