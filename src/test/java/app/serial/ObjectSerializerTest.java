/*
 * Checks ObjectSerializer and the JSON parser together: an object graph is serialized, turned into
 * text, parsed back through JsonParser and deserialized into Place, while malformed text must make
 * the parser throw IllegalArgumentException.
 */
package app.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ObjectSerializerTest {

    /**
     * Public fields of each kind the tests cover: a string, a double, an int array, a string
     * array, a nested Place, and one field marked to be skipped.
     */
    public static class Place {
        public String name;
        public double lat;
        public int[] zooms;
        public String[] tags;
        public Place next;
        @SerializerIgnore
        public String cache;
    }

    /**
     * Encodes the text as UTF-8 so characters such as ü reach the parser intact.
     */
    private static JsonObject parse(String text) {
        return new JsonObject(new JsonParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void nestedObjectSurvivesTheTripThroughJsonText() throws Exception {
        Place inner = new Place();
        // The quotes and the umlaut test escaping on the way out and back.
        inner.name = "Hütte \"Alm\"";
        inner.lat = 47.25;
        Place outer = new Place();
        outer.name = "Start";
        outer.zooms = new int[] {12, 14};
        outer.next = inner;
        // Marked with SerializerIgnore, so it is not written and comes back null.
        outer.cache = "not written";

        ObjectSerializer serializer = new ObjectSerializer(false);
        String text = serializer.serialize(outer).toString();
        Place back = (Place) serializer.deserialize(parse(text), Place.class);

        assertEquals("Start", back.name);
        assertEquals(14, back.zooms[1]);
        assertEquals("Hütte \"Alm\"", back.next.name);
        assertEquals(47.25, back.next.lat, 0.0);
        assertNull(back.cache);
    }

    @Test
    public void aStringArrayKeepsItsNullElement() throws Exception {
        Place place = new Place();
        place.tags = new String[] {"Hütte", null, "Gipfel"};

        ObjectSerializer serializer = new ObjectSerializer(false);
        Place back = (Place) serializer.deserialize(parse(serializer.serialize(place).toString()), Place.class);

        // The middle null must return as null, neither as an empty string nor by shortening the
        // array.
        assertArrayEquals(new String[] {"Hütte", null, "Gipfel"}, back.tags);
    }

    @Test
    public void brokenJsonIsRejected() {
        // Four faults: an unclosed array, a missing colon, text after the object, and an unclosed
        // string.
        for (String broken : new String[] {"{\"a\": [1, 2}", "{\"a\" 1}", "{\"a\": 1} x", "{\"a\": \"open"}) {
            try {
                parse(broken);
                fail("accepted " + broken);
            } catch (IllegalArgumentException expected) {
                // the parser names the position of the fault
            }
        }
    }
}
