/*
 * Checked exception holding the expected and actual version of a file, each in a public field.
 */
package app.io;

public class VersionMismatchException extends Exception {
    public int expectedVersion;
    public int actualVersion;

    public VersionMismatchException(String path, int expected, int actual) {
        super("InvalidVersion: " + expected + "!=" + actual + " file: " + path);
        expectedVersion = expected;
        actualVersion = actual;
    }
}
