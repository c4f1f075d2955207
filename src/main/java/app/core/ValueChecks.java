/*
 * Small static checks: null-safe equality, condition and non-null assertions that throw, and
 * null-to-empty string conversion.
 */
package app.core;

public final class ValueChecks
{
    public static boolean equalsNullSafe(Object a, Object b)
    {
        // Identical references, including two nulls, are equal without calling equals.
        if (a == b) return true;
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    public static void requireTrue(boolean v, String message)
    {
        // Throws an unchecked RuntimeException, so callers need no throws clause.
        if (!v)
            throw new RuntimeException(message);
    }
    
    public static void requireNonNull(Object value, String message)
    {
        if (value == null)
            throw new NullPointerException(message);
    }

    public static String toStringOrEmpty(Object o)
    {
        return o != null ? o.toString() : "";
    }
}
