/*
 * Holds the process-wide NavDefaults, starting with DefaultNavDefaults; setDefaults replaces it
 * and rejects null, so getDefaults never returns null.
 */
package app.navigation;

public class NavRegistry {
    private static NavDefaults navDefaults = new DefaultNavDefaults();

    public static NavDefaults getDefaults() {
        return navDefaults;
    }

    public static void setDefaults(NavDefaults navDefaults) {
        if (navDefaults == null) {
            throw new NullPointerException("navDefaults must not be null!");
        }
        NavRegistry.navDefaults = navDefaults;
    }
}
