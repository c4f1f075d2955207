package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * JSR-82's RemoteDevice over an Android BluetoothDevice. Two objects for the same address are
 * equal, as an inquiry may report a device more than once.
 */
public class RemoteDevice {
    final BluetoothDevice device;

    RemoteDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * The address in Android's form (00:11:22:AA:BB:CC), which is what the btspp connection
     * opens.
     */
    public String getBluetoothAddress() {
        return device.getAddress();
    }

    /**
     * Android keeps the name the device gave during the inquiry and offers no call to ask the
     * device again, so both forms return that name, or null if none is known.
     *
     * @param alwaysAsk JSR-82's request to ask the device instead of a cached name
     */
    public String getFriendlyName(boolean alwaysAsk) {
        return device.getName();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RemoteDevice && getBluetoothAddress().equals(((RemoteDevice) obj).getBluetoothAddress());
    }

    @Override
    public int hashCode() {
        return getBluetoothAddress().hashCode();
    }
}
