/*
 * Decides whether a named file or directory at a path passes.
 */
package app.io;

public interface Validator {
    boolean validate(boolean isDirectory, String name, String path);
}
