/*
 * Adapts an Android SQLiteDatabase to the DatabaseConnection interface. Inserts and updates build
 * their SQL through QueryUtils, reuse compiled statements cached by SQL text, and bind
 * PropertySource values by position in key-set order. Queries return a CursorResult that walks an
 * Android Cursor row by row. Nested beginTransaction and endTransaction calls are counted, so only
 * the outermost pair starts and finishes the real transaction.
 */
package app.db3;

import app.io.FileJob;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;


import app.db2.DatabaseConnection;
import app.db2.PropertySource;
import app.db2.QueryResult;
import app.db2.QueryUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

public class SqliteDatabase implements DatabaseConnection {
    private SQLiteDatabase database;
    String path;
    /**
     * Keyed by the exact SQL string, so identical SQL text reuses one compiled statement, which is
     * rebound before each execution.
     */
    HashMap<String, SQLiteStatement> statementCache;
       /**
        * Nesting count of open transactions. Only the step from 0 to 1 and back touches the
        * database.
        */
       int transactionDepth;
       /**
        * When true, execute prints each SQL string to standard output.
        */
       boolean logSql = false;

    private SqliteDatabase(SQLiteDatabase database) {
        this.database=database;
        this.statementCache=new HashMap<>();
    }

    /**
     * Binds one value at the 1-based parameter index i. Float and Integer are widened to double
     * and long, and any other type, such as Boolean, raises SQLException.
     */
    private void bindValue(Object obj, SQLiteStatement statement, int i)throws SQLException {
        if (obj == null) {
            statement.bindNull(i);
        } else if (obj instanceof String) {
            statement.bindString(i, (String) obj);
        } else if (obj instanceof Double) {
            statement.bindDouble(i, (Double) obj);
        } else if (obj instanceof Float) {
            statement.bindDouble(i, (double) ((Float) obj).floatValue());
        } else if (obj instanceof Long) {
            statement.bindLong(i, (Long) obj);
        } else if (obj instanceof Integer) {
            statement.bindLong(i, (long) ((Integer) obj).intValue());
        } else if (obj instanceof byte[]) {
            statement.bindBlob(i, (byte[]) obj);
        } else {
            throw new SQLException("Unable to bind supplied object to prepared statement: " + obj);
        }
    }

    private void bindArguments(PropertySource propertySource, SQLiteStatement statement) throws SQLException {
        bindArgumentsAndExtras(propertySource, statement, null);
    }

    private void bindArgumentsAndExtras(PropertySource propertySource, SQLiteStatement statement, String[] extraArgs) throws SQLException {
        // With no statement or no property source nothing is bound, including the extra arguments.
        if (!(statement == null || propertySource == null)) {
            int counter=1;
            Set<String> keys=propertySource.keySet();
            // Binding is positional, so the SQL must list its placeholders in the same order as
            // this keySet iteration. For example, keys A and B with extras {"7"} bind A at 1, B at
            // 2 and "7" at 3.
            for (String str : keys) {
                bindValue(propertySource.get(str), statement, counter++);
            }
            if (extraArgs != null) {
                int index = counter;
                for (int k = 0; k < extraArgs.length; k++) {
                    bindValue(extraArgs[k], statement, index);
                    index++;
                }
            }
        }
    }

    /**
     * Returns the cached statement for this exact SQL text, or compiles and caches a new one.
     * Callers share that object, so binding and execution must finish before it is reused.
     */
    private SQLiteStatement getStatement(String str) {
        SQLiteStatement statement = this.statementCache.get(str);
        if (statement != null) {
            return statement;
        }
        SQLiteStatement compileStatement = this.database.compileStatement(str);
        this.statementCache.put(str, compileStatement);
        return compileStatement;
    }

    public static DatabaseConnection open(String str, boolean createNew) {
        try {
            str = FileJob.stripFileScheme(str);
            SQLiteDatabase openedDatabase = SQLiteDatabase.openDatabase(str, null, (createNew ? SQLiteDatabase.CREATE_IF_NECESSARY : 1) | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            SqliteDatabase connection = new SqliteDatabase(openedDatabase);
            connection.path = str;
            return connection;
        } catch (Exception e) {
            throw new RuntimeException("Could not open DB '" + str + "'! " + e.getMessage(), e);
        }
    }

    @Override
    public void beginTransaction() {
        // Depth rises before the check, so only the first of nested calls begins a real
        // transaction.
        this.transactionDepth++;
        if (this.database != null && this.transactionDepth == 1) {
            this.database.beginTransaction();
        }
    }

    @Override
    public void close() {
        this.database.close();
    }

    @Override
    public void execute(String sql, Object... args) {
        if (this.logSql) {
            System.out.println("executeSql(): " + sql);
        }
        this.database.execSQL(sql, args);
    }

    @Override
    public int insert(String str, PropertySource propertySource) throws SQLException {
        SQLiteStatement statement = getStatement(QueryUtils.buildInsertSql(str, propertySource));
        bindArguments(propertySource, statement);
        // executeInsert returns the new row id as a long, or -1 on failure. The cast keeps only
        // the low 32 bits.
        return (int) statement.executeInsert();
    }

    @Override
    public int lastInsertId() {
        return -1;
    }

    @Override
    public boolean isOpen() {
        return this.database.isOpen();
    }

    public int update(String str, PropertySource propertySource, String str2, String[] strArr) throws SQLException {
        SQLiteStatement statement = getStatement(QueryUtils.buildUpdateSql(str, propertySource, str2));
        // Property values take the first positions, and strArr fills the where placeholders after
        // them.
        bindArgumentsAndExtras(propertySource, statement, strArr);
        statement.execute();
        // Returns 1 whatever number of rows the statement changed.
        return 1;
    }

    @Override
    public QueryResult query(String sql, String... args) {
        // The cursor stays open until CursorResult.close().
        return new CursorResult(this.database.rawQuery(sql, args));
    }

    @Override
    public int updateById(String table, PropertySource propertySource, String id) throws SQLException {
        // For example, a property source with keys A and B binds them at 1 and 2, and the id at 3
        // for the ID=? clause.
        return update(table, propertySource, "ID=?", new String[]{id});
    }

    /**
     * Forward-only view over a query Cursor. next must be called, and must return true, before the
     * first row can be read.
     */
    public static class CursorResult implements QueryResult {
        private Cursor cursor;

        CursorResult(Cursor cursor) {
            this.cursor = cursor;
        }
        @Override
        public void close() {
            this.cursor.close();
        }

        @Override
        public int getColumnCount() {
            return this.cursor.getColumnNames().length;
        }

        @Override
        public String[] getColumnNames() {
            return this.cursor.getColumnNames();
        }

        @Override
        public double getDouble(int columnIndex) {
            return this.cursor.getDouble(columnIndex);
        }

        @Override
        public int getInt(int columnIndex) {
            return this.cursor.getInt(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            return this.cursor.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            return this.cursor.getString(columnIndex);
        }

        @Override
        public byte[] getBytes(int columnIndex) {
            return this.cursor.getBlob(columnIndex);
        }

        @Override
        public boolean next() {
            return this.cursor.moveToNext();
        }

    }
        @Override
        public void endTransaction(boolean commit) {
        // Pairs with beginTransaction(): when depth returns to 0 the transaction ends, committed only if
        // commit is true at that outermost call. Calls without a matching beginTransaction drive depth
        // below 0 and end nothing.
        this.transactionDepth--;
        if (this.database != null && this.transactionDepth == 0) {
            if (commit) {
                this.database.setTransactionSuccessful();
            }
            this.database.endTransaction();
        }
    }

        /**
         * Returns the path as stored by open, after the file scheme was stripped.
         */
        @Override
        public String getName() {
        return this.path;
    }
}
