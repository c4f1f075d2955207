/*
 * Describes a named navigation point with texts, an alarm sound and a link to another point. Every
 * constructed point adds itself to a static list in creation order and to a static map by key, so
 * getRegistry and findByKey see all points built so far.
 */
package app.navigation;

import app.core.ObjectList;

import java.util.HashMap;

import app.sound2.AlarmSound;

public class NavPoint {
    private static ObjectList<NavPoint> registry = new ObjectList<>();
    private static HashMap<String, NavPoint> registry2 = new HashMap<>();
    private AlarmSound data;
    private String description;
    private String key;
    private NavPoint next;
    private String subtitle;
    private String title;

    public NavPoint(String key, String title, String subtitle, String description, AlarmSound data, NavPoint next) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.next = next;
        if (next != null) {
            // A non-null next gets this point as its own next, so the two points reference each
            // other.
            next.next = this;
        }
        this.data = data;
        registry.append(this);
        // A repeated key replaces the map entry, so findByKey returns the newest point while the
        // list keeps both; an unknown key gives null.
        registry2.put(key, this);
    }

    public static ObjectList<NavPoint> getRegistry() {
        return registry;
    }

    public static NavPoint findByKey(String key) {
        return registry2.get(key);
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getKey() {
        return this.key;
    }

    public NavPoint getNext() {
        return this.next;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public AlarmSound getData() {
        return this.data;
    }
}
