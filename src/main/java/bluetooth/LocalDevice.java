package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

/**
 * JSR-82's LocalDevice: this device's Bluetooth adapter, as held by the BluetoothHelper.
 */
public class LocalDevice {
    private static LocalDevice localDevice;

    private final BluetoothHelper helper;
    private final DiscoveryAgent discoveryAgent;

    private LocalDevice(BluetoothHelper helper) {
        this.helper = helper;
        this.discoveryAgent = new DiscoveryAgent(helper);
    }

    /**
     * @throws BluetoothStateException when the device has no Bluetooth or it is switched off
     */
    public static synchronized LocalDevice getLocalDevice() throws BluetoothStateException {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        if (helper.adapter == null)
            throw new BluetoothStateException("Bluetooth is not available on this device");
        if (!helper.adapter.isEnabled())
            throw new BluetoothStateException(StringTable.bluetoothDisabled);
        // A new helper (after the activity was recreated) gets a new local device.
        if (localDevice == null || localDevice.helper != helper)
            localDevice = new LocalDevice(helper);
        return localDevice;
    }

    /**
     * Asks the user to make this device visible to inquiries of other devices; Android shows its
     * own prompt for that. Android offers no way for an app to hide the device again.
     *
     * @param mode DiscoveryAgent.GIAC, or DiscoveryAgent.NOT_DISCOVERABLE
     * @return true if the device is visible or the prompt was shown
     */
    public boolean setDiscoverable(int mode) {
        if (mode == DiscoveryAgent.NOT_DISCOVERABLE)
            return false;
        try {
            if (helper.adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
                return true;
            Context context = MIDlet.getContext();
            if (context == null)
                return false;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch (SecurityException e) {
            // Bluetooth scan/advertise permission not granted
            return false;
        }
    }

    public DiscoveryAgent getDiscoveryAgent() {
        return discoveryAgent;
    }
}
