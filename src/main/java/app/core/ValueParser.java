package app.core;

public class ValueParser {
    private static StringLookup integerConverter = new StringLookup() {
        @Override
        public Object lookup(String value) {
            // Throws NumberFormatException for text that is not an integer, such as "1.5" or an
            // empty string.
            return Integer.valueOf(value);
        }
    };

    private static StringLookup doubleConverter = new StringLookup() {
        @Override
        public Object lookup(String value) {
            return Double.valueOf(value);
        }
    };

    /**
     * Convert the given string to a value of the given fieldType.
     * 
     * @param value the string to convert
     * @param fieldType Integer.class or Double.class
     * @return the converted value
     */
    public static <DestinationType> DestinationType convert(String value, Class fieldType) throws Exception {
        // lookup converter for destination type
        StringLookup converter = findConverter(fieldType);

        // throw an exception if none found
        if (converter == null) {
            // Only Integer.class and Double.class are supported; any other type, including the
            // primitive int.class, ends up here.
            throw new Exception("No converter found for type \"" + fieldType + "\"!");
        }

        // The cast is unchecked, so a mismatch between DestinationType and fieldType fails at the
        // caller, not here.
        return (DestinationType) converter.lookup(value);
    }

    /**
     * Return the converter for the given fieldType, or null if there is none.
     * 
     * @param fieldType the destination type
     * @return the matching converter or null
     */
    private static StringLookup findConverter(Class fieldType) {
        // Matched by identity against the wrapper classes, so subclasses or primitive classes
        // return null.
        if (fieldType == Integer.class) {
            return integerConverter;
        }
        if (fieldType == Double.class) {
            return doubleConverter;
        }
        return null;
    }
}
