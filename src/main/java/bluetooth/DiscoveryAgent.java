package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * JSR-82's DiscoveryAgent over Android: an inquiry is an adapter discovery, a service search is
 * an SDP fetch of the device's service UUIDs. Results arrive as broadcasts on the main thread, so
 * the caller may wait for them on its own thread.
 */
public class DiscoveryAgent {
    /** General inquiry access code; Android's discovery is always a general inquiry. */
    public static final int GIAC = 0x9E8B33;
    /** Discoverable mode that takes the device out of other devices' inquiries. */
    public static final int NOT_DISCOVERABLE = 0;

    private final BluetoothHelper helper;
    private int lastTransID;
    private BroadcastReceiver inquiry;

    DiscoveryAgent(BluetoothHelper helper) {
        this.helper = helper;
    }

    /**
     * Starts a discovery; every device found goes to deviceDiscovered, the end to
     * inquiryCompleted.
     *
     * @param accessCode GIAC
     * @throws BluetoothStateException when the discovery cannot be started
     */
    public boolean startInquiry(int accessCode, final DiscoveryListener listener) throws BluetoothStateException {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothClass deviceClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                    if (device != null)
                        listener.deviceDiscovered(new RemoteDevice(device), new DeviceClass(deviceClass));
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    helper.unregister(this);
                    listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (!helper.register(receiver, filter))
            throw new BluetoothStateException("Bluetooth inquiry needs a running activity");
        boolean started;
        try {
            started = helper.adapter.startDiscovery();
        }
        catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            helper.unregister(receiver);
            throw new BluetoothStateException("Bluetooth inquiry could not be started");
        }
        inquiry = receiver;
        return true;
    }

    /**
     * Stops the running inquiry; the listener gets no inquiryCompleted.
     */
    public boolean cancelInquiry(DiscoveryListener listener) {
        BroadcastReceiver receiver = inquiry;
        inquiry = null;
        if (receiver == null)
            return false;
        helper.unregister(receiver);
        try {
            helper.adapter.cancelDiscovery();
        }
        catch (SecurityException e) {
            return false;
        }
        return true;
    }

    /**
     * Fetches the service UUIDs the device announces. Each one that is searched for becomes a
     * service record; the L2CAP UUID (0x0100) stands for every service, as every service is
     * reached over L2CAP.
     *
     * @param attrSet JSR-82's extra attributes to fetch; SDP on Android fetches UUIDs only
     * @return the transaction id passed to the listener
     * @throws BluetoothStateException when the search cannot be started
     */
    public int searchServices(int[] attrSet, final UUID[] uuidSet, final RemoteDevice device,
                              final DiscoveryListener listener) throws BluetoothStateException {
        final int transID;
        synchronized (this) {
            transID = ++lastTransID;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (found == null || !found.getAddress().equals(device.getBluetoothAddress()))
                    return;
                helper.unregister(this);
                Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                List<ServiceRecord> records = new ArrayList<>();
                if (uuids != null) {
                    for (Parcelable p : uuids) {
                        UUID uuid = new UUID(((ParcelUuid) p).getUuid());
                        if (isSearched(uuid, uuidSet))
                            records.add(new ServiceRecord(device, uuid));
                    }
                }
                if (records.isEmpty()) {
                    listener.serviceSearchCompleted(transID, DiscoveryListener.SERVICE_SEARCH_NO_RECORDS);
                }
                else {
                    listener.servicesDiscovered(transID, records.toArray(new ServiceRecord[0]));
                    listener.serviceSearchCompleted(transID, DiscoveryListener.SERVICE_SEARCH_COMPLETED);
                }
            }
        };
        if (!helper.register(receiver, new IntentFilter(BluetoothDevice.ACTION_UUID)))
            throw new BluetoothStateException("Bluetooth service search needs a running activity");
        boolean started;
        try {
            // SDP does not run reliably while an inquiry is going on.
            helper.adapter.cancelDiscovery();
            started = device.device.fetchUuidsWithSdp();
        }
        catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            helper.unregister(receiver);
            throw new BluetoothStateException("Bluetooth service search could not be started");
        }
        return transID;
    }

    private static boolean isSearched(UUID uuid, UUID[] uuidSet) {
        for (UUID searched : uuidSet) {
            if (searched.equals(UUID.L2CAP) || searched.equals(uuid))
                return true;
        }
        return false;
    }
}
