package shared.onyx.web.dto;

/**
 * Request to the licence server for the licences of the given short group ids on one device.
 */
public class GetLicenseDto {
    private String deviceId;
    private long[] groupIdsShort;
    /** True when the request goes to the server's sandbox (test) licences. */
    private boolean sandbox;
    /** Additional text sent along with the request; the app's callers send it empty. */
    private String extra;

    public GetLicenseDto(String deviceId, long[] groupIdsShort, boolean sandbox, String extra) {
        this.deviceId = deviceId;
        this.groupIdsShort = groupIdsShort;
        this.sandbox = sandbox;
        this.extra = extra;
    }
}
