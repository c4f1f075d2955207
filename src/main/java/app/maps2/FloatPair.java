/*
 * Immutable holder for two float values, set once in the constructor and read back through
 * getters.
 */
package app.maps2;

public class FloatPair {

    private final float first, second;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }

    public float getSecond() {
        return second;
    }

    public float getFirst() {
        return first;
    }
}
