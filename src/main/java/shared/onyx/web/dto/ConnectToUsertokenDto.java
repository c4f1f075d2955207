package shared.onyx.web.dto;

/**
 * Request to the licence server to connect the licences of the given short group ids to the given
 * user tokens.
 * The fields are public so that the JSON serializer sends them.
 */
public class ConnectToUsertokenDto {
    public String[] userTokens;
    public long[] groupIdsShort;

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
