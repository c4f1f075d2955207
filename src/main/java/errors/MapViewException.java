/*
 * Unchecked error raised when the map view is used before the SDK's getInstance has been called,
 * or with a custom message.
 */
package errors;

public class MapViewException extends RuntimeException {

    public MapViewException() {
        super("\nUsing MapView requires calling Mapbox.getInstance(Context context, String apiKey)" +
                " before inflating or creating the view.");
    }

    public MapViewException(String message) {
        super(message);
    }
}
