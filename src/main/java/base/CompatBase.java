package base;

/**
 * Base of the deprecated compat.LegacyAlias. No caller uses any member of it, so it declares none.
 */
public class CompatBase {
}
