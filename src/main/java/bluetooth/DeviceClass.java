package bluetooth;

import android.bluetooth.BluetoothClass;

/**
 * JSR-82's DeviceClass: the class of device record a remote device reported during an inquiry.
 */
public class DeviceClass {
    /** Null when the device reported no class. */
    public final BluetoothClass bluetoothClass;

    DeviceClass(BluetoothClass bluetoothClass) {
        this.bluetoothClass = bluetoothClass;
    }
}
