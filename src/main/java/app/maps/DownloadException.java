/*
 * IOException that carries the raw server error body, which is parsed as JSON on first use and
 * cached so that getServerMessage can return its message field.
 */
package app.maps;

import app.logging2.Log2;

import app.serial.JsonObject;

import java.io.IOException;

public class DownloadException extends IOException {
    private String data;
    private JsonObject parsed;

    public DownloadException(String message, String serverError) {
        super(message);
        this.data = serverError;
    }

    /**
     * Logs the error, then returns the server message for a DownloadException and getMessage
     * otherwise; if reading the server message throws, that is logged too and getMessage is the
     * fallback.
     */
    public static String extractMessage(Throwable error) {
        try {
            Log2.printError(error.getMessage(), error);
            DownloadException de = null;
            if (error instanceof DownloadException) {
                de = (DownloadException) error;
                return de.getServerMessage();
            }
            return error.getMessage();
        } catch (Exception e) {
            Log2.printError(e.getMessage(), e);
        }
        return error.getMessage();
    }

    private JsonObject getParsed() {
        if (this.parsed == null) {
            this.parsed = new JsonObject(this.data);
        }
        return this.parsed;
    }

    public String getServerMessage() {
        return getParsed().getString("message");
    }


    public String toString() {
        return super.toString() + "\n" + data;
    }
}
