package app.core2;

import app.bluetooth.BtGpsReader;
import app.core.TextUtils2;

public class ObjectSerializer {
    /**
     * A string encoded object defines class plus payload
     *
     * @param data class name
     * @return new instance
     */
    private static StringSerializable instantiate(String data)throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // This one class name is mapped to BtGpsReader directly instead of going through
        // reflection, so strings that still carry that name keep loading.
        if (data.equals("fendelor.bluetooth.BtReaderMe"))
            return new BtGpsReader();
        return instantiateByName(data);
    }

    // reflection instantiation
    private static StringSerializable instantiateByName(String clsName)throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Needs a public no-argument constructor and a class that implements StringSerializable, otherwise
        // the cast or the creation throws.
        return (StringSerializable) Class.forName(clsName).newInstance();
    }

    /**
     * Convert item into synchronization object
     * Class Name + "@" + Serialization
     *
     * @param sPrefs item's serialization must not contain '@'
     * @return class + "@" + serialization
     */
    public static String toSerialString(StringSerializable sPrefs) {
        // The class name cannot contain '@', so the first '@' always separates name from payload
        // when the string is parsed again.
        return sPrefs.getClass().getName() + "@" + sPrefs.toString();
    }

    /**
     * parses serialized string into an object
     *
     * @param s2Object serialized object
     * @return new object
     */
    public static StringSerializable fromSerialString(String s2Object) {
        if (s2Object == null)
            throw new RuntimeException("MyObjectSerializer.doString2Object(null) No String passed!");
        // Only the first '@' splits, so a payload that contains '@' is still passed whole to
        // parse.
        String[] result = TextUtils2.splitOnce(s2Object, '@');
        if (result.length != 2)
            throw new RuntimeException("Invalid string representation, " + s2Object);

        try {
            StringSerializable prefs = instantiate(result[0]);
            prefs.setSource( result[1]);
            return prefs;
        } catch (Exception e) {
            // Lookup, creation and parse failures all become a RuntimeException that carries only
            // the cause's text.
            throw new RuntimeException(e.toString());
        }
    }

}
