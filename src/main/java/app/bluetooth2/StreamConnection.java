/*
 * Two-way connection combining the input and output stream operations.
 */
package app.bluetooth2;

public interface StreamConnection extends InputConnection, OutputConnection {
}
