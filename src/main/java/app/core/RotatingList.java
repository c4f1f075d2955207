/*
 * An ObjectList with an int cursor and wraparound access; clear resets only the cursor.
 */
package app.core;

public class RotatingList<T> extends ObjectList<T> {
    private int cursor;

    public final int getCursor() {
        return this.cursor;
    }

    public RotatingList() {
    }

    public T rotatedGet(int index, int addition) {
        // Wraps with modulo: with size 4, index 3 and addition 2 read element 1.
        return get((index + addition) % size());
    }

    public final void setCursor(int localCursor) {
        this.cursor = localCursor;
    }

    @Override
    public void clear() {
        this.cursor = 0;
    }
}
