/*
 * Integer position with a byte Z component that works as a hash key: equality compares all three
 * components, and the hash is computed once and then cached.
 */
package app.coords;

/**
 * Immutable integer position with X, Y and Z components.
 */
public class Position3i {

    public static int limit = 400;
    /**
     * Zero means not yet computed, so a position whose hash works out to 0 recomputes it on every
     * call.
     */
    private int cachedHash = 0;

    public final int posX;
    public final int posY;
    public final byte posZ;

    public Position3i(int x, int y, byte z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Position3i)) {
            return false;
        } else {
            Position3i p = (Position3i) obj;
            boolean condition = p.posX == this.posX && p.posY == this.posY && p.posZ == this.posZ;
            return condition;
        }
    }

    /**
     * Example: (1, 2, 3) gives 218, then 6760, then 209563.
     */
    public int hashCode() {
        if (this.cachedHash == 0) {
            int result = 7;
            result = 31 * result + this.posX;
            result = 31 * result + this.posY;
            result = 31 * result + this.posZ;
            this.cachedHash = result;
        }
        return this.cachedHash;
    }

    public String toString() {
        return "[X:" + this.posX + ", Y:" + this.posY + ", Z:" + this.posZ + "]";
    }
}
