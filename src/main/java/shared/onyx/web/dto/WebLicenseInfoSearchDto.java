package shared.onyx.web.dto;

/**
 * Request for the licence server's info search: licences of the given user tokens or of the given
 * short group ids.
 * The fields are public so that the JSON serializer sends them.
 */
public class WebLicenseInfoSearchDto {
    public String[] userTokens = new String[0];
    public long[] groupIdsShort = new long[0];

    public WebLicenseInfoSearchDto(String[] userTokens) {
        if (userTokens != null) {
            this.userTokens = userTokens;
        }
    }

    public WebLicenseInfoSearchDto(long[] groupIdsShort) {
        if (groupIdsShort != null) {
            this.groupIdsShort = groupIdsShort;
        }
    }

    public String[] getUserTokens() {
        return userTokens;
    }
}
