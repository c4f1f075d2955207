package app.tour3;

/**
 * Resolver can return substitution
 */
public interface Resolver {

    /**
     * Returns null when the token is not handled.
     */
    String resolve(String token);
}
