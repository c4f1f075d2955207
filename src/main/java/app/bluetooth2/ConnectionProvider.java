/*
 * Contract Connector uses for other connection strings: it asks supports, then calls open.
 */
package app.bluetooth2;

public interface ConnectionProvider {
    boolean supports(String str);

    ConnectionHandle open(String str);
}
