/*
 * Holds one integer identifier constant for a string resource.
 */
package app.res;

public final class StringIds {
    public static final int stringId = 2131755709;
}
