package app.core;

/**
 * An item that an {@link app.maps2.ElementProvider} supplies; it carries no members of its own.
 */
public interface Element {
}
