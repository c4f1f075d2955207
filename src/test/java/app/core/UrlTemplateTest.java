/*
 * Checks that URL templates fill their @Z, @X, @Y and @K placeholders, and that StringMap parses
 * "key=value;" text and writes it back unchanged.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlTemplateTest {

    @Test
    public void tileUrlGetsTileNumbersZoomAndKey() {
        UrlTemplate template = new UrlTemplate("http://127.0.0.1/tiles/@Z/@X/@Y.png?key=@K");
        // Zoom 12 replaces @Z, 2200 replaces @X, 1420 replaces @Y and "abc" replaces @K.
        assertEquals("http://127.0.0.1/tiles/12/2200/1420.png?key=abc", template.formatWith(2200, 1420, 12, "abc"));
        // Without a key argument, @K becomes empty.
        assertEquals("http://127.0.0.1/tiles/3/1/2.png?key=", template.format(1, 2, 3));
    }

    @Test
    public void settingsTextParsesIntoPairsAndBack() {
        // Only the first '=' splits a pair, so "url=a=b" gives "a=b", and "layer=" gives an empty
        // string rather than null.
        StringMap map = new StringMap("zoom=12;layer=;url=a=b;");
        assertEquals("12", map.get("zoom"));
        assertEquals("", map.get("layer"));
        assertEquals("a=b", map.get("url"));
        // Parsing the written text and writing it again gives the same text.
        assertEquals(map.toString(), new StringMap(map.toString()).toString());
    }
}
