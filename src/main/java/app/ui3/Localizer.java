/*
 * Turns keys into localized text, optionally filling in one argument.
 */
package app.ui3;

/**
 * Localization service interface.
 */
public interface Localizer {
    String localize(String key);
    String formatWith(String key, String arg);
    String normalize(String key);
}
