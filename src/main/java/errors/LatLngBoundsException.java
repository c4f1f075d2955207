/*
 * Unchecked error for a bounds that could not be built from the given item count.
 */
package errors;

public class LatLngBoundsException extends RuntimeException {

    public LatLngBoundsException(int size) {
        super("Cannot create a LatLngBounds from " + size + " items");
    }
}
