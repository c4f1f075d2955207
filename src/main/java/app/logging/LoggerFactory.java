/*
 * Every caller gets the same shared Logger; the class argument is ignored.
 */
package app.logging;

public class LoggerFactory {
    static final Logger DEFAULT_LOGGER = new Logger();

    public static Logger getLogger(Class objectClass) {
        return DEFAULT_LOGGER;
    }
}
