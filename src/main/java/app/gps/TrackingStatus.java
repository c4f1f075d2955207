/*
 * Translates integer status codes to tracking states by a linear search over the constants.
 */
package app.gps;

public enum TrackingStatus {
    DEAD(-100),
    CLOSED(1),
    SEARCHING(2),
    TRACKING(3),
    PROCESSING_REQUEST(300),
    UNRECOGNIZED(-1);
    
    private int code;

    private TrackingStatus(int code) {
        this.code = code;
    }

    // Unknown codes are reported as UNRECOGNIZED, which then carries the received code.
    public static TrackingStatus fromCode(int code) {
        for (TrackingStatus stat : values()) {
            if (stat.getCode() == code) {
                return stat;
            }
        }
        // UNRECOGNIZED is one shared constant, so its code holds the last unmatched value:
        // fromCode(7) makes UNRECOGNIZED.getCode() return 7 until another unmatched code arrives.
        UNRECOGNIZED.code = code;
        return UNRECOGNIZED;
    }

    public int getCode() {
        return this.code;
    }
}
