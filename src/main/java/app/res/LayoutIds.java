/*
 * Holds one integer identifier constant for a layout resource.
 */
package app.res;

public final class LayoutIds {
    public static final int layoutId = 2130903241;
}
