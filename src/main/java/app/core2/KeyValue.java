/*
 * Holds a name and value pair of strings, storing int and boolean values in their string forms,
 * and merges pairs into a ConfigTable.
 */
package app.core2;

import app.core.ConfigTable;

public class KeyValue {

    private String name, value;

    public KeyValue(String aName, String aValue) {
        name = aName;
        value = aValue;
    }

    public KeyValue(String aName, int aValue) {
        this(aName, String.valueOf(aValue));
    }

    public KeyValue(String aName, boolean aValue) {
        this(aName, (aValue ? "true" : "false"));
    }

    public static ConfigTable addAttribute(ConfigTable attrTable, KeyValue attribute) {
        return addAttributes(attrTable, new KeyValue[]{attribute});
    }

    /**
     * A null table is replaced by a new one. Null pairs and pairs with a null value are skipped,
     * so a pair built with a null string adds nothing, and a later pair with the same name
     * overwrites an earlier one.
     */
    public static ConfigTable addAttributes(ConfigTable attrTable, KeyValue[] attributes) {
        if (attrTable == null) {
            attrTable = new ConfigTable();
        }
        for (KeyValue kv : attributes) {
            if (kv != null && kv.getValue() != null) {
                attrTable.put(kv.getName(), kv.getValue());
            }
        }
        return attrTable;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
