package bluetooth;

/**
 * JSR-82's DiscoveryListener: receives the devices of an inquiry and the service records of a
 * service search.
 */
public interface DiscoveryListener {
    /** The inquiry ended normally. */
    int INQUIRY_COMPLETED = 0x00;
    /** The service search ended normally. */
    int SERVICE_SEARCH_COMPLETED = 0x01;
    /** The device announced no service that was searched for. */
    int SERVICE_SEARCH_NO_RECORDS = 0x04;

    void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass);

    void servicesDiscovered(int transID, ServiceRecord[] servRecord);

    void serviceSearchCompleted(int transID, int respCode);

    void inquiryCompleted(int discType);
}
