package shared.onyx.web.dto;

/**
 * Request to the licence server for the licences of the given short group ids on one device.
 * The fields are public so that the JSON serializer sends them.
 */
public class GetLicenseDto {
    public String deviceId;
    public long[] groupIdsShort;
    /** True when the request goes to the server's sandbox (test) licences. */
    public boolean sandbox;
    /** Additional text sent along with the request; the app's callers send it empty. */
    public String extra;

    public GetLicenseDto(String deviceId, long[] groupIdsShort, boolean sandbox, String extra) {
        this.deviceId = deviceId;
        this.groupIdsShort = groupIdsShort;
        this.sandbox = sandbox;
        this.extra = extra;
    }
}
