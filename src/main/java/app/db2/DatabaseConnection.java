package app.db2;

import app.core.Releasable;

import java.sql.SQLException;

/**
 * This interface represents a connection to a database. Besides queries it
 * provides methods for doing an insert or update with a number of parameters.
 */
public interface DatabaseConnection extends Releasable {

    public void beginTransaction();

    /** Runs a statement that returns no rows; args bind to its ? parameters in order. */
    public void execute(String sql, Object... args);

    /**
     * Inserts a row into the table with the values of params; the result is the new row id.
     */
    public int insert(String table, PropertySource params) throws SQLException;

    /**
     * Meaningful only after an insert on this connection.
     */
    public int lastInsertId();

    public boolean isOpen();

    /**
     * Returns a resultset; args bind to the ? parameters of sql in order.
     */
    public QueryResult query(String sql, String... args);

    /**
     * Updates the row whose ID column equals id with the values of record.
     */
    public int updateById(String table, PropertySource record, String id) throws SQLException;

    public String getName();

    public void endTransaction(boolean commit);
}
