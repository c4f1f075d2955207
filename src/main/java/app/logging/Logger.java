/*
 * Every method has an empty body, so arguments are never formatted, stored or checked.
 */
package app.logging;

/**
 * Logger that discards all messages.
 */
public class Logger {

    public void info(String s, Object... args) {
    }

    public void warn(String s) {
    }

    public void debug(String s, Object... args) {
    }

    public void error(String s, Object... args) {
    }
}
