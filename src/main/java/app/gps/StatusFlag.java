/*
 * Maps a bit mask to a set of status flags: fromBits tests each constant's bit in declaration
 * order, adds the constant when its bit is set and subtracts that bit, so only unmatched bits
 * remain.
 */
package app.gps;

import java.util.EnumSet;

public enum StatusFlag {
    UNRECOGNIZED_FLAG_PRESENT(1),
    WAS_BUFFERED(2);

    private final long bit;

    private StatusFlag(long bit) {
        this.bit = bit;
    }

    // Bits left over after matching the known flags mark the set with UNRECOGNIZED_FLAG_PRESENT.
    public static EnumSet<StatusFlag> fromBits(long flags) {
        EnumSet<StatusFlag> set = EnumSet.noneOf(StatusFlag.class);
        for (StatusFlag bit : values()) {
            long flag = bit.getBit();
            // Example: 3 yields both flags and leaves 0; 6 matches WAS_BUFFERED, leaves 4, and so
            // also gets UNRECOGNIZED_FLAG_PRESENT.
            if ((flag & flags) == flag) {
                set.add(bit);
                flags -= flag;
            }
        }
        if (flags != 0) {
            set.add(UNRECOGNIZED_FLAG_PRESENT);
        }
        return set;
    }

    public long getBit() {
        return this.bit;
    }
}
