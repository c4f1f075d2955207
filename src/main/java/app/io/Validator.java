package app.io;

public interface Validator {
    /**
     * Takes a flag and two strings and returns whether they pass.
     */
    boolean validate(boolean p0, String p1, String p2);
}
