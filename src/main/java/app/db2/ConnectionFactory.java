package app.db2;

/**
 * An interface to define the methods used to open a connection to a database,
 * given the name of the database
 */
public interface ConnectionFactory {

    /**
     * writeable chooses between a read-only and a writable connection.
     */
    public DatabaseConnection open(String dbName, boolean writeable);
}
