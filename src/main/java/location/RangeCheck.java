package location;

/**
 * Validates that a value lies in a closed range.
 */
public class RangeCheck {
    /**
     * Throws an IllegalArgumentException with the message followed by the value when the value is
     * below min, above max or not a number.
     */
    public static void check(float value, float min, float max, String message) {
        if (!(value >= min && value <= max)) {
            throw new IllegalArgumentException(message + value);
        }
    }
}
