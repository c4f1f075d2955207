/*
 * Converts objects to and from JsonObject trees by reflection over their fields. serialize walks
 * an object's non-static fields and hands each non-null value to a FieldWriter chosen by the
 * field's declared type, or recurses into serialize when no writer exists; deserialize mirrors
 * this with a FieldReader per field type, or recurses into deserialize. Two reserved keys carry
 * metadata: "@null" marks a null object and "@type" names the concrete class when it differs from
 * the expected one. Readers and writers sit in per-instance registries filled on demand, and a
 * one-entry cache of the JsonObject constructor lookup is also kept per instance.
 */
package app.serial;

import app.logging2.Log2;
import app.util.EnumUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

public class ObjectSerializer {
	
	/**
	 * Filled by readerFor; most types are keyed by their class name, while arrays and enums each
	 * share one fixed key.
	 */
	private Registry<FieldReader> readers = new Registry<FieldReader>();
	/**
	 * Filled by writerFor under the same scheme, with its own fixed keys for arrays and enums.
	 */
	private Registry<FieldWriter> writers = new Registry<FieldWriter>();
	
	private boolean writeType;
	/**
	 * Chooses, for serialize only, between all declared fields (private ones included, made
	 * accessible) and public fields (inherited ones included); deserialize never reads it.
	 */
	private boolean useDeclaredFields;

	/**
	 * These three fields form a one-entry cache for findConstructor, valid only for cachedType;
	 * constructorFailed records that the lookup ran and found nothing, which a null
	 * cachedConstructor alone cannot tell. The cache is held in plain instance fields shared by
	 * every call on this serializer.
	 */
	private boolean constructorFailed;

	private Constructor cachedConstructor;

	private Class cachedType;
	
	/**
	 * Type names are written by default.
	 */
	public ObjectSerializer () {
		this(true);
	}
	
	public ObjectSerializer (boolean writeType) {
		this.writeType = writeType;
	}
	
	/**
	 * readItem reads the element at index of an array and readField reads a named member; baseType
	 * is the Java type being filled, which the array and enum readers need.
	 */
	static interface FieldReader {
		Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) throws Exception;
		Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) throws Exception;
	}
	
	/**
	 * writeItem appends one value to an array and writeField stores one under a name; serialize
	 * calls writeField only with a non-null value.
	 */
	static interface FieldWriter {
		void writeItem (ObjectSerializer serializer, Object target, JsonArray destination) throws Exception;
		void writeField (ObjectSerializer serializer, String fieldName, Object target, JsonObject destination) throws Exception;
	}
	
	static class StringReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) {
			return source.getString(index);
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) {
			// A JSON null becomes a Java null instead of going through getString.
			if (source.isNull(fieldName)) {
				return null;
			} else {
				return source.getString(fieldName);
			}
		}
		
	}
	
	static class StringWriter implements FieldWriter {
		
		public void writeItem (ObjectSerializer serializer, Object target, JsonArray destination) {
			// Null elements stay null in the array; every other value is stored as its toString
			// text.
			destination.append(target != null ? target.toString() : null);
		}
		
		public void writeField (ObjectSerializer serializer, String fieldName, Object target, JsonObject destination) {
			// Also used for int, long and boolean fields (see writerFor), so an Integer 42 is
			// stored as the text "42".
			destination.putValue(fieldName, target.toString());
		}
		
	}
	
	static class ArrayReader implements FieldReader {

		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) throws Exception {
			// Arrays of arrays end here: readerFor returns an ArrayReader for an array component
			// type, so reading an int[][] field fails with this exception.
			throw new Exception("ArrayReader - nested arrays not supported yet.");
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) throws Exception {
			Class componentType = baseType.getComponentType();
			
			// Component types with a reader (primitives, String, enums) are read item by item; any
			// other element is read as a nested object through deserialize with the component type
			// as the expected class. Example: a String[] field holding ["a","b"] gives length 2
			// and StringReader.readItem for index 0 and 1.
			FieldReader subReader = serializer.readerFor(componentType);
			
			JsonArray array = source.getArray(fieldName);
			int length = array.length();
			// Array.newInstance keeps primitive component types, so an int[] field gets a real
			// int[] and Array.set unboxes each Integer the reader returns.
			Object target = Array.newInstance(componentType, length);
			if (subReader != null) {
				for (int i = 0; i < length; i++) {
					Array.set(target, i, subReader.readItem(serializer, array, i, componentType));
				}
			} else {
				for (int i = 0; i < length; i++) {
					Array.set(target, i, serializer.deserialize(array.getObject(i), componentType));
				}
			}
			return target;
		}
		
	}
	
	static class ArrayWriter implements FieldWriter {
		
		public void writeItem (ObjectSerializer serializer, Object target, JsonArray destination) throws Exception {
			// Reached for arrays of arrays, since writerFor returns an ArrayWriter for an array
			// component type and writeField then calls this.
			throw new Exception("Must not be used!");
		}
		
		public void writeField (ObjectSerializer serializer, String fieldName, Object target, JsonObject destination) throws Exception {
			if (target == null) {
				return;
			}
			JsonArray array = new JsonArray();
			int length = Array.getLength(target);
			// empty arrays are not written at all
			if (length > 0) {
				// Elements with a writer are appended directly; others become nested objects
				// through serialize with the component type as base, so "@type" appears only for
				// elements of another class and a null element becomes {"@null": true}.
				FieldWriter subWriter = serializer.writerFor(target.getClass().getComponentType());
				if (subWriter != null) {
					for (int i = 0; i < length; i++) {
						subWriter.writeItem(serializer, Array.get(target, i), array);
					}
				} else {
					for (int i = 0; i < length; i++) {
						array.append(serializer.serialize(Array.get(target, i), target.getClass().getComponentType()));
					}
				}
				destination.putValue(fieldName, array);
			}
		}
		
	}
	
	static class IntReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) {
			return source.getInt(index);
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) {
			return source.getInt(fieldName);
		}
		
	}
	
	static class LongReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) {
			return source.getLong(index);
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) {
			return source.getLong(fieldName);
		}
		
	}
	
	static class DoubleReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) {
			return source.getDouble(index);
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) {
			return source.getDouble(fieldName);
		}
		
	}
	
	static class FloatReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) {
			// The JSON number is read as a double and narrowed, so precision beyond float is
			// dropped.
			return (float) source.getDouble(index);
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) {
			return (float) source.getDouble(fieldName);
		}
		
	}
	
	static class BooleanReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) {
			return source.getBoolean(index);
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) {
			return source.getBoolean(fieldName);
		}
		
	}
	
	static class EnumReader implements FieldReader {
		
		public Object readItem (ObjectSerializer serializer, JsonArray source, int index, Class baseType) throws Exception {
			// baseType has to be the enum class itself, since the stored name is resolved against
			// it through EnumUtils.
			return EnumUtils.fromName(baseType, source.getString(index));
		}
		
		public Object readField (ObjectSerializer serializer, JsonObject source, String fieldName, Class baseType) throws Exception {
			return EnumUtils.fromName(baseType, source.getString(fieldName));
		}
		
	}
	
	static class EnumWriter implements FieldWriter {
		
		public void writeItem (ObjectSerializer serializer, Object target, JsonArray destination) {
			// The value's own class is passed to EnumUtils.toName together with the value.
			destination.append(EnumUtils.toName(target.getClass(), target));
		}
		
		public void writeField (ObjectSerializer serializer, String fieldName, Object target, JsonObject destination) {
			destination.putValue(fieldName, EnumUtils.toName(target.getClass(), target));
		}
		
	}
	
	static class DoubleWriter implements FieldWriter {
		
		public void writeItem (ObjectSerializer serializer, Object target, JsonArray destination) {
			// target is the boxed Double that field.get returns for a double field;
			// Double.toString gives forms such as "1.5" or "1.0E10".
			destination.append(Double.toString(((Double) target).doubleValue()));
		}
		
		public void writeField (ObjectSerializer serializer, String fieldName, Object target, JsonObject destination) {
			destination.putValue(fieldName, Double.toString(((Double) target).doubleValue()));
		}
		
	}
	
	static class FloatWriter implements FieldWriter {
		
		public void writeItem (ObjectSerializer serializer, Object target, JsonArray destination) {
			String floatStr = target.toString();
			// Any comma in the toString text is turned into a dot before it is stored.
			floatStr = floatStr.replace(',', '.');
			destination.append(floatStr);
		}
		
		public void writeField (ObjectSerializer serializer, String fieldName, Object target, JsonObject destination) {
			String floatStr = target.toString();
			floatStr = floatStr.replace(',', '.');
			destination.putValue(fieldName, floatStr);
		}
		
	}
	
	/**
	 * Returns null for types with no reader, which tells callers to read the value as a nested
	 * object. The lookup by class name comes first, then arrays and enums are tested before the
	 * name checks. Example: Integer.class has the name java.lang.Integer and gets an IntReader;
	 * java.lang.Boolean lowercases to end in ".boolean" and gets a BooleanReader; Double.class
	 * matches no check and returns null.
	 */
	protected FieldReader readerFor (Class type) {//NOPMD
		String typeName = type.getName();
		FieldReader reader = readers.lookup(typeName);
		if (reader != null) {
			return reader;
		}
		if (type.isArray()) {
			return readers.register("#array", new ArrayReader());
		}
		if (type.isEnum()) {
			return readers.register("#enum", new EnumReader());
		}
		if (type == String.class) {
			return readers.register(typeName, new StringReader());
		}
		if (typeName.equals("int") || typeName.equals("java.lang.Integer")) {
			return readers.register(typeName, new IntReader());
		}
		if (typeName.equals("long") || typeName.equals("java.lang.Long")) {
			return readers.register(typeName, new LongReader());
		}
		if (typeName.equals("double")) {
			return readers.register(typeName, new DoubleReader());
		}
		if (typeName.equals("double")) {
			return readers.register(typeName, new DoubleReader());
		}
		if (typeName.equals("float")) {
			return readers.register(typeName, new FloatReader());
		}
		if (typeName.equals("boolean") || typeName.toLowerCase().endsWith(".boolean")) {
			return readers.register(typeName, new BooleanReader());
		}
		return null;
	}
	
	/**
	 * Unlike readerFor, arrays and enums are tested before the lookup, and int, long and boolean,
	 * primitive or boxed, all get a StringWriter that stores toString text. Returns null for all
	 * other types.
	 */
	protected FieldWriter writerFor (Class type) {//NOPMD
		if (type.isArray()) {
			return writers.register("@array", new ArrayWriter());
		}
		if (type.isEnum()) {
			return writers.register("@enum", new EnumWriter());
		}
		String typeName = type.getName();
		FieldWriter writer = writers.lookup(typeName);
		if (writer != null) {
			return writer;
		}
		if (type == String.class) {
			return writers.register(typeName, new StringWriter());
		}
		if (type.getName().equals("int") || type.getName().equals("java.lang.Integer")) {
			return writers.register(typeName, new StringWriter());
		}
		if (type.getName().equals("long") || type.getName().equals("java.lang.Long")) {
			return writers.register(typeName, new StringWriter());
		}
		if (type.getName().equals("double")) {
			return writers.register(typeName, new DoubleWriter());
		}
		if (type.getName().equals("float")) {
			return writers.register(typeName, new FloatWriter());
		}
		if (type.getName().equals("boolean") || type.getName().endsWith(".Boolean")) {
			return writers.register(typeName, new StringWriter());
		}
		return null;
	}
	
	public JsonObject serialize (Object source) throws Exception {
		// With no expected type, a non-null source always gets "@type" while writeType is set.
		return serialize(source, null);
	}
	
	public JsonObject serialize (Object source, Class baseType) throws Exception {
		JsonObject destination = new JsonObject();
		// A null source becomes {"@null": true}, which deserialize turns back into null.
		if (source == null) {
			destination.putValue("@null", true);
			return destination;
		}
		// Example: a field declared as Shape holding a Circle writes "@type" with Circle's class
		// name, while a field declared as Circle holding a Circle does not.
		Class type = source.getClass();
		// the concrete type is only written when it differs from the expected one
		if (writeType && baseType != type) {
			destination.putValue("@type", type.getName());
		}
		Field[] fields;
		if (useDeclaredFields) {
			fields = type.getDeclaredFields();
		} else {
			fields = type.getFields();
		}
		for (int i = 0, l = fields.length; i < l; i++) {
			Field field = fields[i];
			// Static fields belong to the class, not to the instance, and are never written.
			if ((field.getModifiers() & Modifier.STATIC) != 0) {
				continue;
			}
			// Fields carrying SerializerIgnore are left out entirely.
			SerializerIgnore ignore = (SerializerIgnore) findAnnotation(field, SerializerIgnore.class);
			if (ignore != null) {
				continue;
			}
			if (useDeclaredFields) {
				// Declared fields include private ones, which field.get would otherwise reject
				// with IllegalAccessException.
				field.setAccessible(true);
			}
			Class fieldType = field.getType();
			FieldWriter writer = writerFor(fieldType);
			String fieldName = field.getName();
			Object value = field.get(source);
			// A null field writes no key at all, so deserialize later leaves that field at
			// whatever the no-argument constructor set.
			if (value == null) {
				continue;
			}
			if (writer != null) {
				writer.writeField(this, fieldName, value, destination);
			} else {
				// Nested objects recurse with the declared field type as base; a primitive without
				// a writer (char, byte, short) is only reported on standard output and left out.
				if (!fieldType.isPrimitive() && !fieldType.isEnum()) {
					destination.putValue(fieldName, serialize(value, fieldType));
				} else {
					System.out.println("WARNING: No serializer for primitive: " + fieldType.getName());
				}
			}
			
		}
		return destination;
	}
	
	/**
	 * An annotation object's class implements its annotation interface, so isAssignableFrom on
	 * that class matches annCls; the first match is returned, or null if none.
	 */
	private static Annotation findAnnotation (Field field, Class annCls) {
		Annotation[] anns = field.getDeclaredAnnotations();
		for (int i = 0, l = anns.length; i < l; i++) {
			Annotation ann = anns[i];
			if (annCls.isAssignableFrom(ann.getClass())) {
				return ann;
			}
		}
		return null;
	}

	private static Class loadClass (String className) throws ClassNotFoundException {
		// initialize is false, so static initializers of the named class do not run during
		// loading; the class comes from this class's own loader.
		return Class.forName(className, false, ObjectSerializer.class.getClassLoader());
	}
	
	public Object deserialize (JsonObject source, Class baseType) throws Exception {//NOPMD
		Class type = baseType;
		if (source.has("@null")) {
			return null;
		}
		if (source.has("@type")) {
			type = loadClass(source.getString("@type"));
			if (baseType != null && !baseType.isAssignableFrom(type)) {
				throw new Exception("Type " + type.getName() + " is not a " + baseType.getName());
			}
		}
		// Reached when neither baseType nor "@type" gives a class, such as a top-level object
		// written with writeType off and read with a null baseType.
		if (type == null) {
			throw new Exception("No type for Object: " + source);
		}
		
		Constructor constructor = findConstructor(type);
		// A public constructor taking a JsonObject gets the whole source and replaces the
		// field-by-field filling below.
		if (constructor != null) {
			return constructor.newInstance(new Object[] { source });
		}
		
		// Without such a constructor, the class needs an accessible no-argument constructor.
		Object target = type.newInstance();
		Object key;
		Iterator iterator = source.keys().iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			String keyStr = (String) key;
			// The type marker is not a field; "@null" cannot reach this loop because that case
			// returned above.
			if (keyStr.equals("@type")) {
				continue;
			}
			try {
				Field field;
				try {
					// Declared fields are tried first, then public ones, which also covers public
					// fields of superclasses; inherited non-public fields are not found, and their
					// keys are skipped.
					field = type.getDeclaredField(keyStr);
				} catch (NoSuchFieldException noField1) {
					try {
						field = type.getField(keyStr);
					} catch (final NoSuchFieldException ex) {
						// keys without a matching field are skipped
						continue;
					}
				}
				// Made accessible whatever useDeclaredFields says, so private fields are filled
				// too.
				field.setAccessible(true);
				Class fieldType = field.getType();
				FieldReader reader = readerFor(fieldType);
				Object fieldValue;
				if (reader != null) {
					fieldValue = reader.readField(this, source, keyStr, fieldType);
				} else {
					// Types without a reader are read as nested objects, with the field's declared
					// type as the expected class.
					fieldValue = deserialize(source.getObject(field.getName()), fieldType);
				}
				field.set(target, fieldValue);
				
			} catch (final Exception ex) {
				// A failing field is logged and keeps its previous value, and the remaining keys
				// are still processed.
				Log2.printError("#FillField \"" + keyStr + "\" failed!", ex);
			}
			
		}
		return target;
	}

	// looks up a public constructor taking a JsonObject; the result is cached
	private Constructor findConstructor (Class type) {
		// Only the last type is remembered: reading a Parent with a Child field looks up Parent,
		// then Child, and the next Parent is looked up again.
		if (type != cachedType) {
			cachedType = type;
			cachedConstructor = null;
			constructorFailed = false;
		}
		if (constructorFailed) {
			return null;
		}
		if (cachedConstructor != null) {
			return cachedConstructor;
		}
		try {
			// getConstructor sees only public constructors; a missing one throws, which sets
			// constructorFailed so later calls for the same type return null at once.
			cachedConstructor = type.getConstructor(new Class[] { JsonObject.class });
		} catch (Exception ignore) {
			constructorFailed = true;
		}
		return cachedConstructor;
	}

	/**
	 * Returns this, so the call can be chained after the constructor.
	 */
	public ObjectSerializer setUseDeclaredFields (boolean useDeclaredFields) {
		this.useDeclaredFields = useDeclaredFields;
		return this;
	}
	
}
