/*
 * Checks language switching on the Java string table. Loading a language sets its static text
 * fields, an unknown code still succeeds and gives the English texts, and constructing LoadStrings
 * loads a language as well.
 */
package shared.onyx.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringTableManagerTest {

    @Test
    public void languageSwitchReplacesTheTextsAndAnUnknownLanguageFallsBackToEnglish() {
        Class<?> table = shared.onyx.langjava.StringTable.class;
        assertTrue(StringTableManager.loadLanguage(table, "it"));
        assertEquals("Inizio", shared.onyx.langjava.StringTable.start);

        assertTrue(StringTableManager.loadLanguage(table, "xx"));
        assertEquals("Start", shared.onyx.langjava.StringTable.start);

        // Only constructing LoadStrings is enough to apply Spanish to the table class; the object
        // itself is not kept.
        new StringTableManager.LoadStrings("es", StringTable.class, table);
        assertEquals("Inicio", shared.onyx.langjava.StringTable.start);
    }
}
