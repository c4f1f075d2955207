package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

/**
 * Android side of the JSR-82 emulation: holds the device's Bluetooth adapter and the broadcast
 * receivers that inquiries and service searches leave registered. The MIDlet creates it when the
 * "Bluetooth" property is first asked for and closes it when the activity is destroyed.
 */
public class BluetoothHelper {
    public static BluetoothHelper instance;

    /** Null when the device has no Bluetooth. */
    public BluetoothAdapter adapter;

    /** Each receiver with the context it was registered with. */
    private final Map<BroadcastReceiver, Context> receivers = new HashMap<>();

    public BluetoothHelper() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        instance = this;
    }

    /**
     * The running helper, created on first use.
     */
    public static synchronized BluetoothHelper getInstance() {
        if (instance == null)
            new BluetoothHelper();
        return instance;
    }

    /**
     * Registers the receiver with the running activity, so close() can unregister it.
     *
     * @return false when no activity is running
     */
    boolean register(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = MIDlet.getContext();
        if (context == null)
            return false;
        synchronized (receivers) {
            context.registerReceiver(receiver, filter);
            receivers.put(receiver, context);
        }
        return true;
    }

    void unregister(BroadcastReceiver receiver) {
        Context context;
        synchronized (receivers) {
            // A receiver is unregistered only once, even when its search also ends by close().
            context = receivers.remove(receiver);
        }
        if (context != null)
            context.unregisterReceiver(receiver);
    }

    /**
     * Stops a running inquiry and unregisters every receiver still waiting for results.
     */
    public void close() {
        if (adapter != null) {
            try {
                adapter.cancelDiscovery();
            }
            catch (SecurityException e) {
                // without the scan permission no inquiry can be running
            }
        }
        List<BroadcastReceiver> pending;
        synchronized (receivers) {
            pending = new ArrayList<>(receivers.keySet());
        }
        for (BroadcastReceiver receiver : pending)
            unregister(receiver);
    }
}
