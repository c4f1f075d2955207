/*
 * Single DbSchemeVersion column, typed REAL, the same column that getSchemaVersion queries.
 */
package app.db;

public final class VersionColumns {
    public static final String[] VERSION_COLUMNS;
    public static final String[] VERSION_TYPES;

    static {
        String[] names = new String[1];
        names[0] = "DbSchemeVersion";
        VERSION_COLUMNS = names;
        VERSION_TYPES = new String[]{"REAL"};
    }
}
