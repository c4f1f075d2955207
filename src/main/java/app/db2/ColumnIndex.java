package app.db2;

/**
 * A class that can be used to cache the index of a column. This is a
 * performance optimization that avoids redundant searches of the column
 * index table.
 */
public final class ColumnIndex {

    /**
     * -1 means not yet resolved.
     */
    private int index = -1;
    private String columnName;

    public ColumnIndex(String columnName) {
        this.columnName = columnName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Looks up the column index once and throws if the column does not exist.
     */
    public void resolve(DatabaseConnection db, QueryResult resultSet) throws Exception {
        // Resolves only once; later calls reuse the cached index even with a different result set.
        if (index < 0) {
            index = QueryUtils.findColumnIndex(db, resultSet, columnName);
            if (index < 0) {
                // A failed lookup leaves index below zero, so the next call searches again.
                throw new Exception("Column not found '" + columnName + "'!");
            }
        }
    }
}
