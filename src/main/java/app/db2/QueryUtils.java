package app.db2;

import app.core.ObjectList;
import app.geo2.BoundingBox;
import app.geo2.CellRange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Builds the SQL text (SQLite dialect) of the statements and conditions the point database runs,
 * and packs id sets into the blobs it stores.
 */
public final class QueryUtils {

    private QueryUtils() {
    }

    /**
     * The column position of columnName in the result, in the numbering the connection reads with:
     * the n-th column (from 1) sits at db.lastInsertId() + n. Returns -1 when the result has no such
     * column; names compare without case, as in SQL.
     */
    public static int findColumnIndex(DatabaseConnection db, QueryResult resultSet, String columnName) {
        String[] names = resultSet.getColumnNames();

        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(columnName)) {
                return db.lastInsertId() + i + 1;
            }
        }

        return -1;
    }

    /**
     * INSERT OR REPLACE of one row with a ? parameter for each key, in the order of
     * source.keySet(), the order the values are bound in; a row with the same primary key is
     * replaced.
     */
    public static String buildInsertSql(String table, PropertySource source) {
        StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO ");
        sb.append(table).append(" (");
        StringBuilder params = new StringBuilder();

        for (String key : source.keySet()) {
            if (params.length() > 0) {
                sb.append(", ");
                params.append(", ");
            }

            sb.append(key);
            params.append('?');
        }

        sb.append(") VALUES (").append(params).append(')');
        return sb.toString();
    }

    /**
     * UPDATE setting each key of source to a ? parameter, in the order of source.keySet(), followed
     * by the where condition (which may hold parameters of its own, bound after those).
     */
    public static String buildUpdateSql(String table, PropertySource source, String where) {
        StringBuilder sb = new StringBuilder("UPDATE ");
        sb.append(table).append(" SET ");
        boolean first = true;

        for (String key : source.keySet()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append(key).append(" = ?");
            first = false;
        }

        if (where != null) {
            sb.append(" WHERE ").append(where);
        }

        return sb.toString();
    }

    /** INSERT of one row with a ? parameter for each of the values, paired with the column at the same index. */
    public static String insertValues(String table, String[] columns, Object[] values) {
        StringBuilder sb = new StringBuilder("INSERT INTO ");
        sb.append(table).append(" (");
        appendColumns(sb, columns);
        sb.append(") VALUES (");

        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            sb.append('?');
        }

        sb.append(')');
        return sb.toString();
    }

    /** Appends the column names separated by ", ". */
    public static void appendColumns(StringBuilder sb, String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            sb.append(columns[i]);
        }
    }

    /** CREATE TABLE with each column followed by the type at the same index. */
    public static String createTableStatement(String table, String[] columns, String[] types, boolean ifNotExists) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ");

        if (ifNotExists) {
            sb.append("IF NOT EXISTS ");
        }

        sb.append(table).append(" (");

        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            sb.append(columns[i]).append(' ').append(types[i]);
        }

        sb.append(')');
        return sb.toString();
    }

    /**
     * CREATE TABLE as {@link #createTableStatement}; withoutRowId stores the rows by their primary
     * key alone (a table keyed by a text id needs no separate row id).
     */
    public static String createTableStatementKeyed(String table, String[] columns, String[] types, boolean ifNotExists,
            boolean withoutRowId) {
        String sql = createTableStatement(table, columns, types, ifNotExists);
        return withoutRowId ? sql + " WITHOUT ROWID" : sql;
    }

    /** CREATE INDEX named indexName on the columns of table. */
    public static String createIndex(String table, String[] columns, String indexName, boolean ifNotExists) {
        StringBuilder sb = new StringBuilder("CREATE INDEX ");

        if (ifNotExists) {
            sb.append("IF NOT EXISTS ");
        }

        sb.append(indexName).append(" ON ").append(table).append(" (");
        appendColumns(sb, columns);
        sb.append(')');
        return sb.toString();
    }

    public static String dropTable(String table, boolean ifExists) {
        return "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + table;
    }

    /** DROP INDEX: the other schema objects the database creates are its indexes. */
    public static String dropObject(String name, boolean ifExists) {
        return "DROP INDEX " + (ifExists ? "IF EXISTS " : "") + name;
    }

    /** DELETE of the rows of table that match where (all rows when where is null). */
    public static String deleteStatement(String table, String where) {
        return "DELETE FROM " + table + (where != null ? " WHERE " + where : "");
    }

    /** column IN (the values). */
    public static String inList(String column, ObjectList<Integer> values) {
        StringBuilder sb = new StringBuilder(column);
        sb.append(" IN (");
        boolean first = true;

        for (Integer value : values) {
            if (!first) {
                sb.append(',');
            }

            sb.append(value);
            first = false;
        }

        sb.append(')');
        return sb.toString();
    }

    /**
     * Holds for a column value inside one of the ranges: each start index of a range covers itself
     * and the columnSpan cells after it.
     */
    public static String cellRangeCondition(String column, ObjectList<CellRange> ranges) {
        StringBuilder sb = new StringBuilder("(");

        for (CellRange range : ranges) {
            for (long start : range.indices) {
                if (sb.length() > 1) {
                    sb.append(" OR ");
                }

                sb.append('(').append(column).append(" BETWEEN ").append(start).append(" AND ")
                        .append(start + range.columnSpan).append(')');
            }
        }

        // no range: no value matches
        if (sb.length() == 1) {
            sb.append('0');
        }

        sb.append(')');
        return sb.toString();
    }

    /** Holds for a point inside the box (Y is latitude, X longitude); an inverted latitude span is read either way round. */
    public static String boundsCondition(String latitudeColumn, String longitudeColumn, BoundingBox box) {
        double minLat = Math.min(box.getMinY(), box.getMaxY());
        double maxLat = Math.max(box.getMinY(), box.getMaxY());

        return "(" + latitudeColumn + " BETWEEN " + minLat + " AND " + maxLat + " AND " + longitudeColumn + " BETWEEN "
                + box.getMinX() + " AND " + box.getMaxX() + ")";
    }

    /** Holds for the rows of the phoneme table whose phoneme text is LIKE the bound {@link #phonemePattern}. */
    public static String phonemeMatch(String table) {
        return table + ".Phoneme LIKE ? ESCAPE '\\'";
    }

    /**
     * The LIKE pattern for phoneme texts that contain the given phoneme; a "*" after a word (the
     * search's prefix mark) stands for any continuation.
     */
    public static String phonemePattern(String phoneme) {
        return "%" + phoneme.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("*", "%") + "%";
    }

    /** A cache key part naming the cell ranges: "_" + name + "_" and each start index with its span. */
    public static String formatList(String name, ObjectList<CellRange> ranges) {
        StringBuilder sb = new StringBuilder("_").append(name).append('_');

        for (CellRange range : ranges) {
            for (long start : range.indices) {
                sb.append(start).append('+').append(range.columnSpan).append(',');
            }
        }

        return sb.toString();
    }

    /** A cache key part naming the ids: "_" + name + "_" and the ids, or nothing for no id list. */
    public static String formatIds(String name, ObjectList<Integer> ids) {
        if (ids == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder("_").append(name).append('_');

        for (Integer id : ids) {
            sb.append(id).append(',');
        }

        return sb.toString();
    }

    /** Packs the ids, 16 bytes each (most then least significant half), as {@link #parseIdSet} reads them. */
    public static byte[] toBytes(Set<UUID> ids) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            if (ids != null) {
                for (UUID id : ids) {
                    out.writeLong(id.getMostSignificantBits());
                    out.writeLong(id.getLeastSignificantBits());
                }
            }
        } catch (IOException e) {
            // a byte array stream does not fail
            throw new IllegalStateException(e);
        }

        return bytes.toByteArray();
    }

    /** The ids packed by {@link #toBytes}; an empty set for no blob. */
    public static HashSet<UUID> parseIdSet(byte[] data) {
        HashSet<UUID> ids = new HashSet<UUID>();

        if (data != null) {
            ByteBuffer buffer = ByteBuffer.wrap(data);

            while (buffer.remaining() >= 16) {
                ids.add(new UUID(buffer.getLong(), buffer.getLong()));
            }
        }

        return ids;
    }
}
