/*
 * Single shared ConnectionFactory, reached through instance because the constructor is private,
 * that opens SQLite databases by delegating to SqliteDatabase.open.
 */
package app.db3;

import app.db2.ConnectionFactory;
import app.db2.DatabaseConnection;

public final class SqliteConnectionFactory implements ConnectionFactory {
    public static ConnectionFactory instance = new SqliteConnectionFactory();


    private SqliteConnectionFactory() {
    }

    @Override
    public DatabaseConnection open(String path, boolean createNew) {
        return SqliteDatabase.open(path, createNew);
    }
}
