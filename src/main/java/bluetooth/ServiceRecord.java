package bluetooth;

/**
 * JSR-82's ServiceRecord: one service class UUID a remote device announced through SDP.
 */
public class ServiceRecord {
    private final RemoteDevice device;
    private final UUID uuid;

    ServiceRecord(RemoteDevice device, UUID uuid) {
        this.device = device;
        this.uuid = uuid;
    }

    /**
     * The btspp URL that app.bluetooth2.BluetoothProvider opens: the device address and the
     * service UUID. That connection is always an insecure RFCOMM socket, so the security and
     * master requests of JSR-82 have no part in the URL.
     *
     * @param requiredSecurity JSR-82's authentication and encryption request
     * @param mustBeMaster JSR-82's master role request
     */
    public String getConnectionUrl(int requiredSecurity, boolean mustBeMaster) {
        return "btspp://" + device.getBluetoothAddress() + ";uuid=" + uuid;
    }
}
