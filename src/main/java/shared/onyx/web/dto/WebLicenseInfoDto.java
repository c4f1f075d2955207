package shared.onyx.web.dto;

/**
 * Licence information as the licence server returns it (JSON): the content and group the licence
 * is for and how often and how long it may be bound to devices.
 */
public class WebLicenseInfoDto {
    /** Content id of the licensed product. */
    private String contentId;
    /** Short id of the licence group. */
    private long groupIdShort;
    /** Number of devices the licence is bound to now. */
    private int curBindCount;
    /** Number of devices the licence may be bound to. */
    private int maxBindCount;
    /** Days after the first binding within which the licence may be bound. */
    private int maxBindDuration;
    /** Time of the first binding, in milliseconds since 1970. */
    private long firstBindTimeStamp;
    /** Ids of the devices the licence has been bound to, each written as "-id-". */
    public String deviceIdHistory;

    public String getContentId() {
        return contentId;
    }

    public long getGroupIdShort() {
        return groupIdShort;
    }

    public int getCurBindCount() {
        return curBindCount;
    }

    public int getMaxBindCount() {
        return maxBindCount;
    }

    public int getMaxBindDuration() {
        return maxBindDuration;
    }

    public long getFirstBindTimeStamp() {
        return firstBindTimeStamp;
    }
}
