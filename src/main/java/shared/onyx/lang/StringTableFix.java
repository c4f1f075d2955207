/*
 * Reports whether a character is one of the seven German umlaut or sharp-s letters, matched by
 * their char values.
 */
package shared.onyx.lang;

public class StringTableFix {
    public static boolean isGermanLetter(char c) {
        switch (c)
        {
            case 196: /* Ä */
            case 214: /* Ö */
            case 220: /* Ü */
            case 228: /* ä */
            case 246: /* ö */
            case 252: /* ü */
            case 223: /* ß */
                return true;
        }
        return false;
    }
}
