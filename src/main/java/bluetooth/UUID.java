package bluetooth;

/**
 * JSR-82's UUID. A short (16 or 32 bit) UUID stands for the Bluetooth base UUID
 * 0000xxxx-0000-1000-8000-00805F9B34FB with the value in place of xxxx.
 */
public class UUID {
    /** The Bluetooth base UUID's low 64 bits. */
    private static final long BASE_LSB = 0x800000805F9B34FBL;
    /** The Bluetooth base UUID's high 64 bits without the short value. */
    private static final long BASE_MSB = 0x0000000000001000L;

    /** The L2CAP protocol UUID: every service record is reached over L2CAP. */
    static final UUID L2CAP = new UUID(0x0100);

    private final java.util.UUID uuid;

    /**
     * @param shortUuid a 16 or 32 bit UUID value
     */
    public UUID(long shortUuid) {
        if (shortUuid < 0 || shortUuid > 0xFFFFFFFFL)
            throw new IllegalArgumentException("not a 16 or 32 bit UUID: " + shortUuid);
        this.uuid = new java.util.UUID((shortUuid << 32) | BASE_MSB, BASE_LSB);
    }

    UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    java.util.UUID toJavaUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UUID && uuid.equals(((UUID) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
