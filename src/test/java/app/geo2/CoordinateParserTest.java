/*
 * Checks that CoordinateParser.parse reads degrees-minutes-seconds, hemisphere letters as signs,
 * longitude-first order and comma decimals, and gives null for text that holds only one value.
 */
package app.geo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CoordinateParserTest {

    @Test
    public void degreesMinutesSecondsWithHemispheres() {
        Coordinate c = CoordinateParser.parse("48\u00b012'30\"N 16\u00b022'W");
        // 48 + 12/60 + 30/3600 = 48.208333, and the W makes 16 + 22/60 = 16.366667 negative.
        assertEquals(48.208333, c.latitude, 1e-6);
        assertEquals(-16.366667, c.longitude, 1e-6);
    }

    @Test
    public void longitudeFirstAndCommaDecimalsAreTakenApart() {
        Coordinate c = CoordinateParser.parse("16,5E 48,25S");
        assertEquals(-48.25, c.latitude, 1e-9);
        assertEquals(16.5, c.longitude, 1e-9);
    }

    @Test
    public void textWithOneValueIsNoCoordinate() {
        assertNull(CoordinateParser.parse("48.2"));
        assertNull(CoordinateParser.parse("48.2,"));
    }
}
