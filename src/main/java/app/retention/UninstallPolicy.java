/*
 * Lists the uninstall retention choices: the default, keeping data encrypted, and keeping it.
 */
package app.retention;

public enum UninstallPolicy {
    DEFAULT,
    KEEP_DURING_UNINTSTALL_ENCRYPTED,
    KEEP_DURING_UNINTSTALL;
}
