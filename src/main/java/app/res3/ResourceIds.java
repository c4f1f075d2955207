/*
 * Three fixed int identifiers kept as compile-time constants.
 */
package app.res3;

public final class ResourceIds {

    public static final int firstResId = 2131230852;
    public static final int secondResId = 2131230973;
    public static final int thirdResId = 2131231041;
}
