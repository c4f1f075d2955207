/*
 * Marker type for Bluetooth streams that adds no members to StreamConnection.
 */
package app.bluetooth2;

public interface BluetoothStreamConnection extends StreamConnection {
}
