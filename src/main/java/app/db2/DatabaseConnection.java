package app.db2;

import app.core.Releasable;

import java.sql.SQLException;

/**
 * This interface represents a connection to a database. Besides queries it
 * provides methods for doing an insert or update with a number of parameters.
 */
public interface DatabaseConnection extends Releasable {

    public void disconnect();

    /** Runs a statement that returns no rows; args bind to its ? parameters in order. */
    public void prepare(String sql, Object... args);

    /**
     * params supplies the values for the statement; the int result is likely a row count.
     */
    public int executeUpdate(String sql, PropertySource params) throws SQLException;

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
     * fields names the record's columns that are written.
     */
    public int insert(String table, PropertySource record, String fields) throws SQLException;

    public String getName();

    public void setAutoCommit(boolean value);
}
