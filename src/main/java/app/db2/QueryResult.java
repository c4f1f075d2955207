/*
 * Declares typed access to a query result's columns by index, plus its column names and count,
 * with next for stepping through rows and release inherited from Releasable.
 */
package app.db2;

import app.core.Releasable;

public interface QueryResult extends Releasable {

    public double getDouble(int columnIndex);

    public int getInt(int columnIndex);

    public long getLong(int columnIndex);

    public String getString(int columnIndex);

    public byte[] getBytes(int columnIndex);

    public String[] getColumnNames();

    public int getColumnCount();

    public boolean next();
}
