package app.io;

import java.io.IOException;

/**
 * A specialized I/O exception that includes an HTTP status code.
 * <p>
 * Thrown by the client when a request returns a status other than 200.
 * The {@link #statusCode} field indicates the
 * HTTP status code returned by the server.
 * </p>
 */
public class HttpStatusException extends IOException {
    /** The HTTP status code returned by the server. */
    public int statusCode;

    /**
     * Construct a new {@link HttpStatusException}.
     *
     * @param statusCode HTTP status code.
     * @param message    Human-readable description.
     */
    public HttpStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
