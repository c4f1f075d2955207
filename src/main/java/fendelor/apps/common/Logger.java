package fendelor.apps.common;

/**
 * Log sink with an int argument, handed out by AppHost.getLogger.
 */
public interface Logger {
    void log(String message, int n);
}
