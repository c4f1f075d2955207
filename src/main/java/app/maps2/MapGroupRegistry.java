/*
 * Keeps a table from map name to group name and stores it as one string under the maps_group key
 * after each change. The text format is semicolon-separated groups, each a comma list whose first
 * token is the group name and whose other tokens are map names; parseGroups reads it and serialize
 * writes it. Loading merges into the current table without replacing entries already present,
 * which is why reset strips the default groups before merging a new spec. Groups exist only as
 * values, so a group vanishes once no map points to it.
 */
package app.maps2;

import app.core.CollectionUtils;
import app.core.DelimitedTokenizer;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core2.AppRoot;
import java.util.Enumeration;
import java.util.Hashtable;

public class MapGroupRegistry {

    /**
     * Group names for maps
     */
    private static String[] defaultGroups = new String[] { "Open Maps", "Inseln Balearen", "Inseln Kanaren", };
    /**
     * Keyed by map name and valued by group name, so a map belongs to at most one group.
     */
    private Hashtable<String, String> groups = new Hashtable<String, String>();

    /**
     * Parses the group text into the given table, creating one when it is null. Example:
     * "A,m1,m2;B,m1" adds m1->A and m2->A, and the later m1 in B is skipped because keys already
     * present are never overwritten. A segment holding only a name adds nothing. Vektor is always
     * present afterwards, mapped to itself.
     */
    public static Hashtable<String, String> parseGroups(String text, Hashtable<String, String> groups) {
        if (groups == null) {
            groups = new Hashtable<String, String>();
        }

        DelimitedTokenizer groupT = new DelimitedTokenizer(text, ";");
        while (groupT.hasMoreTokens()) {
            String g = groupT.nextToken();
            // parse maps in group
            DelimitedTokenizer mapT = new DelimitedTokenizer(g, ",");
            String groupName = null;
            while (mapT.hasMoreTokens()) {
                String next = mapT.nextToken();
                if (groupName == null) {
                    groupName = next;
                } else {
                    // only add if not already existing
                    if (!groups.containsKey(next)) {
                        groups.put(next, groupName);
                    }
                }
            }
        }
        // patch in defaults
        if (!groups.containsKey("Vektor")) {
            groups.put("Vektor", "Vektor");
        }
        return groups;
    }

    /**
     * Inverts the table into group -> "map,map," buffers, then writes each one as "group,maps"
     * with the final comma swapped for ';'. Example: m1->A and m2->A give "A,m1,m2;", and
     * Hashtable enumeration decides the order. An empty table yields an empty string.
     */
    private String serialize() {
        Hashtable<String, StringBuffer> reverseIndex = new Hashtable<String, StringBuffer>();
        Enumeration<String> nameEnum = groups.keys();
        while (nameEnum.hasMoreElements()) {
            String mapName = nameEnum.nextElement();
            String group = groups.get(mapName);
            StringBuffer stringBuffer = reverseIndex.get(group);
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer(mapName.toString()).append(',');
                reverseIndex.put(group, stringBuffer);
            } else {
                stringBuffer.append(mapName.toString()).append(',');
            }
        }
        StringBuffer text = new StringBuffer();
        Enumeration<String> groupEnum = reverseIndex.keys();
        while (groupEnum.hasMoreElements()) {
            String groupName = groupEnum.nextElement();
            StringBuffer maps = reverseIndex.get(groupName);
            text.append(groupName.toString());
            text.append(',');
            text.append(maps.toString());
            text.setCharAt(text.length() - 1, ';');
        }
        return text.toString();
    }

    private void load(String text) {
        groups = parseGroups(text, groups);
    }

    /**
     * Returns a new table holding only the entries whose group is not in names, leaving the input
     * untouched.
     */
    private static Hashtable<String, String> withoutNames(Hashtable<String, String> groups, String[] names) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        Enumeration<String> keys = groups.keys();
        while (keys.hasMoreElements()) {
            String name = keys.nextElement();
            String value = groups.get(name);
            if (!CollectionUtils.containsString(names, value)) {
                result.put(name, value);
            }
        }

        return result;
    }

    /**
     * Any failure while writing the setting is swallowed, so the table in memory can differ from
     * what is stored.
     */
    private void save() {
        try {
            String text = serialize();
            AppRoot.getInstance().setString("maps_group", text);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Unlike parseGroups, this overwrites an existing assignment and so moves the map to the new
     * group.
     */
    public void addMapToGroup(String group, String mapName) {
        groups.put(mapName, group);
        save();
    }

    public void reset(String groupSpec) {
        // remove entries of the default groups
        groups = withoutNames(groups, defaultGroups);
        load(groupSpec);
        save();
    }

    public void removeGroup(String group) {
        Enumeration<String> nameEnum = groups.keys();
        while (nameEnum.hasMoreElements()) {
            String map = nameEnum.nextElement();
            String g2 = groups.get(map);
            // Groups are compared by equals. After a removal the enumeration
            // restarts from the beginning, so a key set changed during the loop is never walked.
            if (g2.equals(group)) {
                groups.remove(map);
                nameEnum = groups.keys();
            }
        }
        save();
    }

    /**
     * Without withDefault an ungrouped map yields null; with it, such maps fall into Overlays.
     */
    public String getGroup(String map, boolean withDefault) {
        String group = groups.get(map);
        if (group == null && withDefault) {
            group = "Overlays";
        }
        return group;
    }

    public void resetToDefault() {
        // Stores an empty value for the setting, then merges whatever the property now holds into
        // the current table, keeping entries already present.
        AppRoot.getInstance().addWithCallback("maps_group", "", MenuEntry.HIDDEN_ITEM);
        load(AppRoot.getInstance().getProperty("maps_group"));
    }

    /**
     * Collects the distinct group names from the values and sorts them case-insensitively.
     */
    public ObjectList<String> getGroupNames() {
        ObjectList<String> result = new ObjectList<String>();
        Enumeration<String> elements = groups.elements();
        while (elements.hasMoreElements()) {
            String group = elements.nextElement();
            if (!result.contains(group)) {
                result.append(group);
            }
        }
        result.sortCaseInsensitive();
        return result;
    }

    public void removeMap(String mapName) {
        groups.remove(mapName);
        save();
    }
}
