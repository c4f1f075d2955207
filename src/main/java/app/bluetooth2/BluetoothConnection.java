/*
 * Connects an insecure RFCOMM client socket to a Bluetooth device, identified by MAC address and
 * service UUID, during construction, and exposes that socket's streams through StreamConnection.
 * If the connect fails, the half-made socket is closed and the original IOException is rethrown
 * unchecked.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import bluetooth.BluetoothHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection implements StreamConnection {
    /**
     * Stays null when there is no adapter or no remote device, and close() allows for that.
     */
    BluetoothSocket socket;

    public BluetoothConnection(String macAddress, String uuid) {
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getInstance().adapter;
        if (bluetoothAdapter == null) {
            return;
        }
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        try {
            if (remoteDevice == null) {
                return;
            }
            // UUID.fromString throws IllegalArgumentException for a malformed uuid string, and
            // only IOException is caught below.
            this.socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
            this.socket.connect();
        } catch (IOException e) {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException ignored) {
                }
            }
            // Writing throw before the call lets the compiler treat the constructor as ending
            // here. The helper itself raises the original IOException.
            throw rethrowUnchecked(e);
        }
    }


    @Override
    public void close() throws IOException {
        if (this.socket != null) {
            this.socket.close();
        }

    }


    @Override
    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(socket.getInputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    // Rethrows a checked exception as is, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
