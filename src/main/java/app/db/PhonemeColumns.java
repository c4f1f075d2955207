/*
 * Column names and their SQL types, paired by index, for a two-column table keyed by a text ID.
 */
package app.db;

public final class PhonemeColumns {
    public static final String[] PHONEME_COLUMNS;
    public static final String[] PHONEME_TYPES;

    static {
        String[] entries = new String[2];
        entries[0] = "ID";
        entries[1] = "Phoneme";
        PHONEME_COLUMNS = entries;
        entries = new String[2];
        entries[0] = "TEXT PRIMARY KEY";
        entries[1] = "TEXT";
        PHONEME_TYPES = entries;
    }

}
