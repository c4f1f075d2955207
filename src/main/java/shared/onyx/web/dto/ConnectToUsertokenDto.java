package shared.onyx.web.dto;

/**
 * Request to the licence server to connect the licences of the given short group ids to the given
 * user tokens.
 */
public class ConnectToUsertokenDto {
    private String[] userTokens;
    private long[] groupIdsShort;

    public ConnectToUsertokenDto(String[] userTokens, long[] groupIdsShort) {
        this.userTokens = userTokens != null ? userTokens : new String[0];
        this.groupIdsShort = groupIdsShort != null ? groupIdsShort : new long[0];
    }

    public String[] getUserTokens() {
        return userTokens;
    }

    public long[] getGroupIdsShort() {
        return groupIdsShort;
    }
}
